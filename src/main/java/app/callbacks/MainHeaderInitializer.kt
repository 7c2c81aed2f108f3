package app.callbacks

import com.dormeren.smartms.ui.activity.MainActivity
import com.dormeren.smartms.ui.view.ConnectionStateHeaderView
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sets up MainActivity's header views, then attaches them ([HeaderViewsTextWatcher])
 * on the main dispatcher.
 */
class MainHeaderInitializer(private val activity: MainActivity) {

    /**
     * Both header views must be assigned before the callback runs, since it continues on the main
     * dispatcher and may read them.
     */
    suspend fun initialize() {
        activity.connectionStateHeader = ConnectionStateHeaderView(activity)
        activity.mVideoStreamingHeaderBar = VideoStreamingHeaderBar(activity)
        // Continue on the main dispatcher.
        withContext(Dispatchers.Main, HeaderViewsTextWatcher(activity))
    }
}
