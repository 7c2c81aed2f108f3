/*
 * Suspend function object that, when invoked in a coroutine, adds the video-streaming header bar
 * and connection-state header to the activity's layouts.
 */
package app.callbacks

import com.dormeren.smartms.ui.activity.MainActivity
import kotlinx.coroutines.CoroutineScope

class HeaderViewsTextWatcher(
    val activity : MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.binding.bottomBar.addView(activity.mVideoStreamingHeaderBar)
        activity.binding.rootLayout.addView(activity.connectionStateHeader)
    }
}
