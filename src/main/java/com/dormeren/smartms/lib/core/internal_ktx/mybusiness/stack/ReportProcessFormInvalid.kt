/*
 * Reports code 5 for an invalid form, passing no third argument to MyBusinessError.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

internal fun reportProcessFormInvalid(onError: ((MyBusinessError) -> Unit)?) {
    onError?.invoke(MyBusinessError(5, "Process form is invalid"))
}
