/*
 * Turns a failed process-open result into feedback on the view model. Error code 10 and error code
 * 7 each post a localized message to errorMessage. Code 7 also reports false through onSuccess,
 * and any other code falls back to onError.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormViewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import com.teamontherun.R
import util.NetworkUtils

class OpenProcessResultLambda(
    private val  result: ApiResult<STWProcessStack>,
    private val  model: ProcessFormViewModel,
    private val  context: Context,
    private val  onSuccess: ((Boolean) -> Unit)?,
    private val onError: (() -> Unit)?
){
    suspend fun run() {
        // Precondition: result must be ApiResult.Error, because a Success makes this cast throw; a
        // null error or a null code goes to the else branch.
        when ((result as ApiResult.Error).error?.code) {
            10 -> {
                model.errorMessage.postValue(
                    context.getString(R.string.antivirus_process_infected)
                )
            }

            7 -> {
                // Chooses between two messages by current connectivity, and both branches then
                // report false to onSuccess.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    model.errorMessage.postValue(
                        context.getString(
                            R.string.my_business_process_download_in_progress
                        )
                    )
                } else {
                    model.errorMessage.postValue(
                        context.getString(
                            R.string.my_business_process_download_connection_failed
                        )
                    )
                }
                onSuccess?.invoke(false)
            }

            else -> {
                onError?.invoke()
            }
        }
        return
    }
}
