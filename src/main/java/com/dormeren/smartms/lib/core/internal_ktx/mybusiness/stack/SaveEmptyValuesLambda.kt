/*
 * Turns a save with no values into a code 1 error, the same code as the nameless save.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import kotlinx.coroutines.CoroutineScope

// Reports a save attempt without any values
private class SaveEmptyValuesLambda(val onError: ((error: MyBusinessError) -> Unit)?) {
    /**
     * Null when onError is null.
     */
    suspend operator fun invoke(scope: CoroutineScope): Unit? =
        onError?.invoke(MyBusinessError(1, "values is empty!", null))
}
