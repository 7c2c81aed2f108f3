/*
 * Wraps a one-argument function as a LiveData Observer, so that each value passed to onChanged
 * goes unchanged to that function. Through FunctionAdapter it exposes the same function as its
 * delegate, and equals and hashCode depend only on that function. Two wrappers around the same
 * function instance are therefore interchangeable wherever observers are compared by equality. The
 * kind value chooses among when-branches, and in every method each branch acts the same way.
 */
package app.callbacks

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/** LiveData Observer that forwards to a function and compares equal by that function. */
class FunctionObserver(private val kind: Int, private val function: Function1<Any?, Unit>) : Observer<Any?>,
    FunctionAdapter {
    /**
     * Exposes the wrapped function through the FunctionAdapter interface. Every kind, 0 through 20
     * and any other value, returns the same function object, so equals and hashCode get the same
     * result whether they read the field or this method.
     */
    override fun getFunctionDelegate(): Function<*> {
            when (kind) {
                0 -> return function
                1 -> return function
                2 -> return function
                3 -> return function
                4 -> return function
                5 -> return function
                6 -> return function
                7 -> return function
                8 -> return function
                9 -> return function
                10 -> return function
                11 -> return function
                12 -> return function
                13 -> return function
                14 -> return function
                15 -> return function
                16 -> return function
                17 -> return function
                18 -> return function
                19 -> return function
                20 -> return function
                else -> return function
            }
        }

    /**
     * Equality has two steps: other must implement both Observer and FunctionAdapter, and then its
     * delegate must equal this wrapper's function. Null fails the is-checks, so equals(null)
     * returns false.
     */
    override fun equals(other: Any?): Boolean {
        when (kind) {
            0 -> {
                val z = other is Observer<*>
                // The other object's kind is never checked. Only its delegate counts, so a
                // FunctionObserver of any kind, or any other Observer that is also a
                // FunctionAdapter, can match.
                if (z && other is FunctionAdapter) {
                    // Example: FunctionObservers of kinds 0 and 5 that wrap the same lambda
                    // instance compare equal, because both delegates are that instance. Two
                    // separately written lambdas with identical bodies are distinct objects and
                    // compare by their own equals.
                    return functionDelegate == other.functionDelegate
                }
                // An object that implements Observer but not FunctionAdapter never equals this
                // wrapper, whatever function it calls.
                return false
            }
            1 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            2 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            3 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            4 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            5 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            6 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            7 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    // This branch compares the field directly instead of going through
                    // getFunctionDelegate. That method returns the same field, so the result
                    // matches the other branches.
                    return function == other.functionDelegate
                }
                return false
            }
            8 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return function == other.functionDelegate
                }
                return false
            }
            9 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return function == other.functionDelegate
                }
                return false
            }
            10 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return function == other.functionDelegate
                }
                return false
            }
            11 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            12 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            13 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            14 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            15 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            16 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            17 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            18 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            19 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            20 -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    return functionDelegate == other.functionDelegate
                }
                return false
            }
            else -> {
                val z = other is Observer<*>
                if (z && other is FunctionAdapter) {
                    // Kinds above 20 or below 0 fall here and compare the same way as kinds 7 to
                    // 10.
                    return function == other.functionDelegate
                }
                return false
            }
        }
    }

    /**
     * The hash comes only from the wrapped function, in step with equals, so equal observers hash
     * alike in hash-based collections. Kinds 7 to 10 and the fallback read the field directly and
     * the rest read through getFunctionDelegate, which gives the same number.
     */
    override fun hashCode(): Int {
        when (kind) {
            0 -> return functionDelegate.hashCode()
            1 -> return functionDelegate.hashCode()
            2 -> return functionDelegate.hashCode()
            3 -> return functionDelegate.hashCode()
            4 -> return functionDelegate.hashCode()
            5 -> return functionDelegate.hashCode()
            6 -> return functionDelegate.hashCode()
            7 -> return function.hashCode()
            8 -> return function.hashCode()
            9 -> return function.hashCode()
            10 -> return function.hashCode()
            11 -> return functionDelegate.hashCode()
            12 -> return functionDelegate.hashCode()
            13 -> return functionDelegate.hashCode()
            14 -> return functionDelegate.hashCode()
            15 -> return functionDelegate.hashCode()
            16 -> return functionDelegate.hashCode()
            17 -> return functionDelegate.hashCode()
            18 -> return functionDelegate.hashCode()
            19 -> return functionDelegate.hashCode()
            20 -> return functionDelegate.hashCode()
            else -> return function.hashCode()
        }
    }

    /**
     * Takes each value delivered to this observer, possibly null, and passes it unchanged to the
     * wrapped function for every kind. Any exception the function throws reaches the caller of
     * onChanged.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> function.invoke(value)
            1 -> function.invoke(value)
            2 -> function.invoke(value)
            3 -> function.invoke(value)
            4 -> function.invoke(value)
            5 -> function.invoke(value)
            6 -> function.invoke(value)
            7 -> function.invoke(value)
            8 -> function.invoke(value)
            9 -> function.invoke(value)
            10 -> function.invoke(value)
            11 -> function.invoke(value)
            12 -> function.invoke(value)
            13 -> function.invoke(value)
            14 -> function.invoke(value)
            15 -> function.invoke(value)
            16 -> function.invoke(value)
            17 -> function.invoke(value)
            18 -> function.invoke(value)
            19 -> function.invoke(value)
            20 -> function.invoke(value)
            else -> function.invoke(value)
        }
    }
}
