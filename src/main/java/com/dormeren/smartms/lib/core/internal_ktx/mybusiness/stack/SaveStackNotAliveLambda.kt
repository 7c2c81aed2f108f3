/*
 * Turns a save attempted on a stack that is no longer alive into a code 5 error for onError.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import kotlinx.coroutines.CoroutineScope

// Reports that the stack died before saving
private class SaveStackNotAliveLambda(val onError: ((error: MyBusinessError) -> Unit)?) {
    /**
     * Null when onError is null.
     */
    suspend operator fun invoke(scope: CoroutineScope): Unit? =
        onError?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive"))
}
