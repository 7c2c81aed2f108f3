/*
 * Runs the optional error callback on each run call; a null callback does nothing.
 */
package com.dormeren.smartms.mybusiness.viewmodel

internal class OpenProcessErrorD(
    private val onError: (() -> Unit)?,
) {
    fun run() {
        onError?.invoke()
    }
}
