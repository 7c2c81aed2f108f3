package com.dormeren.smartms.lib.core.api_ktx.events

/**
 * The contract leaves open whether dispose may be called more than once.
 */
interface Disposable {

    /**
     * Dispose event
     */
    fun dispose()

    /**
     * Returns a value indicating whether the event is disposed
     * @return true if disposed otherwise false
     */
    fun isDisposed(): Boolean
}
