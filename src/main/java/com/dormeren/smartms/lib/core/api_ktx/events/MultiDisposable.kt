package com.dormeren.smartms.lib.core.api_ktx.events

/**
 * MultiDisposable
 * class created to pass ***several*** disposables as one
 */

class MultiDisposable(private val disposables: List<Disposable>): Disposable {
    /**
     * Disposes in list order. An exception from one element stops the rest from being disposed.
     */
    override fun dispose() {
        for (disposable in disposables) {
            disposable.dispose()
        }
    }

    override fun isDisposed(): Boolean {
        return false
    }
}
