/*
 * Holds the analytics configuration and the handlers built from it. initialize stores the config
 * and asks the application for one handler per source, and the getters expose both afterwards.
 * hasConfig reports false until initialize runs with a non-null config.
 */
package app.resources;

import android.content.Context;

import java.util.HashSet;

import org.renvaren.app.lib.common.analytics.AnalyticsHandler;
import org.renvaren.app.lib.common.analytics.AnalyticsManager;
import text.model.AnalyticsConfig;
import text.model.AnalyticsSource;

public class AnalyticsProvider extends AnalyticsManager
{
	private AnalyticsConfig analytics;
	private HashSet<AnalyticsHandler> listeners = new HashSet<>();

	public AnalyticsProvider(Context context)
	{
	}

	@Override
	public AnalyticsConfig getConfig()
	{
		return this.analytics;
	}

	@Override
	public boolean hasConfig()
	{
		return this.analytics != null;
	}

	@Override
	public Iterable<AnalyticsHandler> getHandlers()
	{
		return this.listeners;
	}

	public void initialize(AnalyticsConfig config, NotificationApplication application)
	{
		this.analytics = config;
		if ((this.analytics != null) && (this.analytics.hasSources()))
		{
			for (AnalyticsSource source : this.analytics.getSources())
			{
				AppAnalyticsHandler handler = application.createAnalyticsHandler(source);
				// Sources for which the application returns no handler are skipped, and handlers
				// already in the set are not added twice.
				if (handler != null)
				{
					handler.configure(source);
					this.listeners.add(handler);
				}
			}
		}
	}
}
