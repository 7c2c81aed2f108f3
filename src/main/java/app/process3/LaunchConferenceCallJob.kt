/*
 * Starts a conference call for the view model's process. It first fetches or creates the process
 * conversation through the process API. When no conversation comes back, it logs a warning and
 * makes no call.
 */
package app.process3

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

internal suspend fun LaunchConferenceCallJob(
    context: Context,
    viewModel: ProcessFormModelView
) {

        val processUuid = viewModel.processUUID
        val conversation = STWProcessApi.getOrCreateProcessConversation(context, processUuid)
        if (conversation != null) {
            // The call is started with the application context, not the context passed in.
            app.client.core.util.CallLauncher.startConferenceCall(MainApplication.context, null, conversation, false, null)
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ProcessFormModelView", "launchConferenceCall"),
                "MY_BUSINESS_PROCESS",
                "conversation is null"
            )
        }
    
}
