/*
 * Single-method callback that hands a nullable String array to its receiver.
 */
package com.dormeren.smartms.util

interface StringArrayCallback {
    fun accept(result: Array<String>?)
}
