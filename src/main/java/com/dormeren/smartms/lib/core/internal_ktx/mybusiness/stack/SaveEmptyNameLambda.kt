/*
 * Turns a nameless save into a code 1 error for onError.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import kotlinx.coroutines.CoroutineScope

// Reports a save attempt without a process name
private class SaveEmptyNameLambda(val onError: ((error: MyBusinessError) -> Unit)?) {
    /**
     * Yields null, reporting nothing, when onError is null.
     */
    suspend operator fun invoke(scope: CoroutineScope): Unit? =
        onError?.invoke(MyBusinessError(1, "The process name is empty"))
}
