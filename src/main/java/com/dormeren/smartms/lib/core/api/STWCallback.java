/*
 * Base callback that reports failure with a typed Error subclass.
 */
package com.dormeren.smartms.lib.core.api;

public interface STWCallback<T extends Error> {

	void onError(T error);
}
