/*
 * Wraps a lambda as a LiveData Observer whose equals and hashCode follow the wrapped function, so
 * two wrappers around the same lambda instance match each other in equality-based lookups.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Simple observer for function. Used for observing events from LiveData
 */
class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>,
	FunctionAdapter {

	override fun onChanged(t: Any?) {
		function(t)
	}

	override fun equals(other: Any?): Boolean {
		if (other is Observer<*> && other is FunctionAdapter) {
			return functionDelegate == other.functionDelegate
		}
		return false
	}

	override fun hashCode(): Int {
		return functionDelegate.hashCode()
	}

	override fun getFunctionDelegate(): Function<*> = function
}
