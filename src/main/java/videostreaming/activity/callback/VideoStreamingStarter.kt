/*
 * Acts as a one-argument callback whose behaviour is fixed by action. With 0 it fetches forwarded
 * data for a ringing call; any other value reports the overlay permission to a callback passed in
 * as the argument.
 */
package videostreaming.activity.callback

import kotlinx.coroutines.Dispatchers
import android.provider.Settings
import androidx.lifecycle.viewModelScope
import app.callbacks.ActionDispatcher
import app.callstate.Ringing2
import com.dormeren.smartms.call.features.videostreaming.activity.VideoStreamingActivity
import kotlinx.coroutines.launch
import videostreaming.ForwardedDataFetcher

/**
 * Callbacks of [VideoStreamingActivity]; [action] selects which one is run.
 */
class VideoStreamingStarter(
    val activity: VideoStreamingActivity,
    val action: Int,
) : (Any?) -> Unit {

    override fun invoke(p: Any?) {
        when (action) {
            0 -> {
                // The cast throws if action 0 receives anything other than a Ringing2. The value
                // is not used after that.
                p as Ringing2
                val callViewModel = activity.callViewModel
                val onResult = ActionDispatcher(activity, 1)
                // The fetch runs on the IO dispatcher within viewModelScope, so it stays off the
                // main thread and is cancelled when the view model is cleared.
                callViewModel.viewModelScope.launch(Dispatchers.IO) {
                    ForwardedDataFetcher(callViewModel, activity, onResult).fetch()
                }
            }
            else -> {
                // Reports whether the app may draw overlays before the video stream starts
                val onPermissionToStartVideoStream = p as (Boolean) -> Unit
                // The permission is checked on the calling thread, and the answer goes
                // synchronously to the supplied callback.
                onPermissionToStartVideoStream(Settings.canDrawOverlays(activity))
            }
        }
    }
}
