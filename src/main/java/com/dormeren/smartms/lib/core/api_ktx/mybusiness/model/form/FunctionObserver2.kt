/*
 * Adapts a (T) -> Unit lambda to a LiveData Observer and exposes that lambda as its function
 * delegate, so equality and hashing follow the wrapped function.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver2<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(t: T) = function(t)

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Any observer that is also a FunctionAdapter with the same delegate counts as equal, even
        // when it is a different class.
        if (other is Observer<*> && other is FunctionAdapter)
            return functionDelegate == other.functionDelegate
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
