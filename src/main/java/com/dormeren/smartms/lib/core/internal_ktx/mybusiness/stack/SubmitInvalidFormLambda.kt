/*
 * Maps a submit of an invalid form to code 5, the code also used for a dead stack and an
 * unauthorized step.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import kotlinx.coroutines.CoroutineScope

// Reports a submit of an invalid process form
private class SubmitInvalidFormLambda(val onError: ((error: MyBusinessError) -> Unit)?) {
    /**
     * Null when onError is null.
     */
    suspend operator fun invoke(scope: CoroutineScope): Unit? =
        onError?.invoke(MyBusinessError(5, "Process form is invalid"))
}
