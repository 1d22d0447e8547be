package app.resources;

import org.renvaren.app.lib.common.analytics.AnalyticsHandler;

import text.model.AnalyticsSource;

/**
 * The app's handler of one analytics source: it keeps the source it was configured with.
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
