/*
 * Adds a no-argument success callback to the typed error callback.
 */
package com.dormeren.smartms.lib.core.api;

public interface STWOperationCallback<T extends Error> extends STWCallback<T> {

	public abstract void onSuccess();
}
