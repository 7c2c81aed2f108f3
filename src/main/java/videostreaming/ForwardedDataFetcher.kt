package videostreaming

import android.content.Context
import android.util.Pair
import app.callbacks.ActionDispatcher
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles Getting data to display it on the UI if the call is forwarded
 */
class ForwardedDataFetcher(
    private val viewModel: VideoStreamingViewModel,
    private val context: Context,
    private val scope: ActionDispatcher,
) {

    /**
     * Fetches the forwarded data from the active call
     */
    suspend fun fetch() {

        // With no active call nothing is fetched and the dispatcher is never invoked.
        val activeCall = viewModel.getActiveCall() ?: return

        // The cast is unchecked: any active call that is not a live stream call throws here
        // instead of returning.
        val activeLiveCall = activeCall as STWLiveStreamCall

        //forwardedFrom equals to null means that current call is not forwarded
        val forwardedFrom: String = activeLiveCall.videoStreamingForwardedFrom ?: return
        val forwardedName: String? = activeLiveCall.videoStreamingForwardedName


        //the forwarded subscriber may not exist in the contact book
            val contact = STWContactApi.getContactByInternationalPhoneNumber(
                context,
                forwardedFrom,
            )
            // Name falls back from contact book entry to the name carried by the call, then to the
            // raw number, so it is never null.
            val displayedName = contact?.displayName
                ?: forwardedName
                ?: forwardedFrom

            STWLoggerHelper.LOGGER.d(
                Pair.create("VideoStreamingViewModel", "getForwardedData"),
                "VIDEO_STREAMING",
                "forwardedName: $displayedName",
            )

            // hand the resolved name and the call over on the main thread
            withContext(Dispatchers.Main) {
                // The same call object read at the start is passed on, even if the view model's
                // active call has changed since.
                scope.invoke(displayedName, activeCall)
            }


    }
}
