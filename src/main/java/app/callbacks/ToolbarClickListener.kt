/*
 * Handles two toolbar actions of the video conference screen, chosen by kind: 0 hides the keyboard
 * and sends a back press through the activity's dispatcher, and any other value opens the duration
 * picker.
 */
package app.callbacks

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.VideoConferenceActivityKt
import app.util.CommonUtil

class ToolbarClickListener(private val activity: VideoConferenceActivityKt, private val kind: Int):View.OnClickListener{

    override fun onClick(view: View?) = when(kind){
        0 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VideoConferenceActivityKt", "initView"),
                "",
                "Back button action bar is pressed"
            )
            CommonUtil.hideKeyboard(activity)
            activity.onBackPressedDispatcher.onBackPressed()
        }
        else -> activity.showDurationPicker()
    }

}
