/*
 * Cancels the call data's notification using the given context.
 */
package voip.viewmodel

import android.content.Context

object NotifyContextChanged {
    suspend operator fun invoke(viewModel: BaseVoIPViewModel,context: Context){
        viewModel.callData.cancelNotification(context)
    }
}
