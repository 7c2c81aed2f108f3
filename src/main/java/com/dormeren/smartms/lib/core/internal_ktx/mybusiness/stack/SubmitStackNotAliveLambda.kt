/*
 * Turns a submit on a stack that is no longer alive into a code 5 error, with the same message as
 * the save-side dead-stack error.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import kotlinx.coroutines.CoroutineScope

// Reports that the stack died before submitting
private class SubmitStackNotAliveLambda(val onError: ((error: MyBusinessError) -> Unit)?) {
    suspend operator fun invoke(scope: CoroutineScope): Unit? =
        onError?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive", null))
}
