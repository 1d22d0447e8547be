package app.resources;

import org.renvaren.app.lib.common.analytics.AnalyticsHandler;

import text.model.AnalyticsSource;

/**
 * Stand-in for the app's handler of one analytics source: it keeps the source the app definition
 * configures and sends no event to an outside service (the analytics services are not rebuilt here).
 */
public class AppAnalyticsHandler implements AnalyticsHandler {
    private AnalyticsSource source;

    public void configure(AnalyticsSource source) {
        this.source = source;
    }

    @Override
    public AnalyticsSource getSource() {
        return source;
    }
}
