package org.renvaren.app.lib.common.analytics;

import text.model.AnalyticsSource;

/**
 * Takes the app's events for one analytics source.
 */
public interface AnalyticsHandler {

    AnalyticsSource getSource();
}
