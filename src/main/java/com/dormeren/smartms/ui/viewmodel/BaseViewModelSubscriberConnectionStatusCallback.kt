/*
 * Turns an ApiResult from a connection-status request into a callback: Success leads to onSuccess
 * with a technical-disconnect flag, and Error is logged and leads to onFail. Because the class is
 * a (ApiResult<*>) -> Unit, an instance can be passed directly wherever such a result callback is
 * expected.
 */
package com.dormeren.smartms.ui.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.core.api_ktx.ApiResult

internal class BaseViewModelSubscriberConnectionStatusCallback(
    private val onSuccess: (Boolean) -> Unit,
    private val onFail: () -> Unit
) : (ApiResult<*>) -> Unit {

    override fun invoke(apiResult: ApiResult<*>) {
        with(apiResult) {
            when (this) {
                is ApiResult.Success -> {
                    // A null payload counts as not disconnected: data null gives false, and data
                    // true gives true.
                    val isTechnicalDisconnected: Boolean = data as Boolean? ?: false
                    Logger.d(Pair.create("BaseViewModel", "getSubscriberConnectionStatus"), "CONTACT", " isTechnicalDisconnected = $isTechnicalDisconnected")
                    onSuccess.invoke(isTechnicalDisconnected)
                }

                is ApiResult.Error -> {
                    // If error is null, the log shows the text "null" instead of a message, and
                    // onFail is still called.
                    Logger.e(Pair.create("BaseViewModel", "onError"), "CONTACT", "error getting contact connection status : ${error?.message}")
                    onFail.invoke()
                }
            }

        }
    }
}
