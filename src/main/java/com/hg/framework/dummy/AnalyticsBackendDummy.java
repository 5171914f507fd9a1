package com.hg.framework.dummy;

import com.hg.framework.manager.AnalyticsBackend;

import java.util.HashMap;

/**
 * A simple dummy analytics backend that simply does nothing.
 */
public class AnalyticsBackendDummy implements AnalyticsBackend {

	/**
	 * The constructor of the analytics backend.
	 *
	 * @param moduleIdentifier The unique identifier of the backend.
	 * @param properties A reference to a key-value store that stores all
	 *                   settings provided by the framework.
	 */
	public AnalyticsBackendDummy(final String moduleIdentifier, final HashMap<String, String> properties) {
	}

	/**
	 * Callback to dispose the backend.
	 */
	@Override
	public void dispose() {

	}

	/**
	 * Callback to init the backend.
	 */
	@Override
	public void init() {

	}

	/**
	 * Sends a "enter view" event to the analytics backend.
	 *
	 * @param view The name of the view that was entered.
	 */
	@Override
	public void enterView(final String view) {
	}

	/**
	 * Sends a custom event with no parameter to the analytics backend.
	 *
	 * @param event The name of the event that is send.
	 */
	@Override
	public void logEvent(final String event) {
	}

	/**
	 * Sends a custom event with one parameter without name to the analytics backend.
	 *
	 * @param event The name of the event that is send.
	 * @param value The value of the event.
	 */
	@Override
	public void logEvent(final String event, final int value) {
	}

	/**
	 * Sends a custom event with one parameter with name to the analytics backend.
	 *
	 * @param event The name of the event that is send.
	 * @param parameter The name of the parameter of the event.
	 * @param value The value of the event.
	 */
	@Override
	public void logEvent(final String event, final String parameter, final int value) {
	}

	/**
	 * Sends a custom event with one parameter with name to the analytics backend.
	 *
	 * @param event The name of the event that is send.
	 * @param parameter The name of the parameter of the event.
	 * @param value The value of the event.
	 */
	@Override
	public void logEvent(final String event, final String parameter, final String value) {
	}

	/**
	 * Sends a custom event with a named parameter, a string value and an integer value to the analytics backend.
	 *
	 * @param event The name of the event that is send.
	 * @param parameter The name of the parameter of the event.
	 * @param value The string value of the event.
	 * @param number The integer value of the event.
	 */
	@Override
	public void logEvent(final String event, final String parameter, final String value, final int number) {
	}

}
