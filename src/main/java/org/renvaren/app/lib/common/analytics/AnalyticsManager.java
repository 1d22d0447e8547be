package org.renvaren.app.lib.common.analytics;

import text.model.AnalyticsConfig;

/**
 * Keeps the app's analytics configuration and a handler for each of its sources.
 */
public abstract class AnalyticsManager {

    public abstract AnalyticsConfig getConfig();

    public abstract boolean hasConfig();

    public abstract Iterable<AnalyticsHandler> getHandlers();
}
