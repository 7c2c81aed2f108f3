package com.dormeren.smartms.lib.core.api.account.login;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;

/**
 * Error type for every failure reported through this callback is STWAccountError; the sync hooks
 * come before onSuccess.
 */
public interface CompletionCallback extends STWCallback<STWAccountError> {

	/**
	 * do additional work after success
	 */
	void onSuccess();

	/**
	 * do additional work before success
	 */
	void onSynchronizationStarted();

	/**
	 * do additional work before success
	 */
	void onSynchronizationFinished();
}
