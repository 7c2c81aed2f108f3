package com.dormeren.smartms.lib.core.api_ktx.contact.callback

import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult

/**
 * Callback receiving the result of a contact operation.
 *
 */
interface ContactOperationCallback<in T> {
    /**
     * Contravariant in T, so a callback for a supertype can receive results of a narrower type.
     */
    fun result(result: OperationResult<@UnsafeVariance T>)
}
