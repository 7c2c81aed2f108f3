package app.callbacks

import com.dormeren.smartms.ui.activity.MainActivity
import com.dormeren.smartms.ui.view.ConnectionStateHeaderView
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import kotlinx.coroutines.Dispatchers

/**
 * Sets up MainActivity's header views, then runs [PermissionDialogCallback]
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
        Cn.E_2.F(Dispatchers.Main, PermissionDialogCallback(activity))
    }
}
