/*
 * Runs the optional error callback on each run call; a null callback does nothing.
 */
package com.dormeren.smartms.mybusiness.viewmodel

internal class OpenProcessErrorC(
    private val onError: (() -> Unit)?,
) {
    fun run() {
        onError?.invoke()
    }
}
