/*
 * Calls an analytics backend must accept: start and stop, screen views, and events with no value,
 * with an int, with a named int or string parameter, or with a named string plus a number.
 */
package com.hg.framework.manager;

/**
 * An analytics backend, created by class name and driven by the {@link AnalyticsManager}.
 */
public interface AnalyticsBackend
{
	void init();

	void dispose();

	void enterView(String view);

	void logEvent(String event);

	void logEvent(String event, int value);

	void logEvent(String event, String parameter, int value);

	void logEvent(String event, String parameter, String value);

	void logEvent(String event, String parameter, String value, int number);
}
