/*
 * Adapts a two-argument error callback to the one-argument form that the stack's cancel takes,
 * adding a network flag captured earlier.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

class CancelProcessErrorAction(
    private val onError: ((Boolean, MyBusinessError?) -> Unit)?,
    private val isNetworkAvailable: Boolean
) : Function1<MyBusinessError, Unit> {

    override fun invoke(error: MyBusinessError) {
        onError?.invoke(isNetworkAvailable, error)
    }
}
