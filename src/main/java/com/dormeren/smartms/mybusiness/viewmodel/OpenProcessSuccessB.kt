/*
 * Runs the optional success callback, always passing true; a null callback does nothing.
 */
package com.dormeren.smartms.mybusiness.viewmodel

internal class OpenProcessSuccessB(
    private val onSuccess: ((Boolean) -> Unit)?,
) {
    fun run() {
        onSuccess?.invoke(true)
    }
}
