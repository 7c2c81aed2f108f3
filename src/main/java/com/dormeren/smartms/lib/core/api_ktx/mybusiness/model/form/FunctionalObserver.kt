/*
 * Wraps a function of a nullable value as an androidx Observer, calling it on every change.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionalObserver<T>(private val function:(T?) -> Unit) : Observer<T?>, FunctionAdapter {

        override fun getFunctionDelegate(): Function<Unit?> {
            return function
        }

        override fun equals(other: Any?): Boolean {
            // Equality and the matching hashCode both come from the wrapped function, so wrappers
            // built around one function instance are interchangeable.
            return other is Observer<*> &&
                    other is FunctionAdapter &&
                    functionDelegate == other.functionDelegate
        }

        override fun hashCode(): Int {
                return functionDelegate.hashCode()
        }

        override fun onChanged(t: T?) {
            function.invoke(t)
        }
    }
