/*
 * A function object that returns whether a pair's two elements are equal by ==.
 */
package com.dormeren.smartms.mybusiness.form.util

object DeepEqualToAreNotEqual : (Pair<Any?, Any?>) -> Any {
    override fun invoke(it: Pair<Any?, Any?>): Any {
        return it.first == it.second
    }

}
