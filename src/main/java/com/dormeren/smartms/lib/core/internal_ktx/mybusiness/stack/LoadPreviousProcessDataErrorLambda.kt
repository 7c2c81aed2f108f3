package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import kotlinx.coroutines.CoroutineScope

// Reports that the stack died while loading previous process data
private class LoadPreviousProcessDataErrorLambda(val onError: ((error: MyBusinessError) -> Unit)?) {
    /**
     * Error code 5 marks a dead stack; with no onError the result is null and nothing is reported.
     */
    suspend operator fun invoke(scope: CoroutineScope): Unit? =
        onError?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive", null))
}
