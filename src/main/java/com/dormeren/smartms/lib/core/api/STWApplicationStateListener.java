/*
 * Callback pair reporting that the application has started or stopped.
 */
package com.dormeren.smartms.lib.core.api;

public interface STWApplicationStateListener {

	void onApplicationStarted();

	void onApplicationStopped();
}
