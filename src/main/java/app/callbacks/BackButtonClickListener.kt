/*
 * Handles the action-bar back button of ConversationMediaActivity: each click logs an info entry,
 * then calls the activity's backPressed, the same method BackPressedHandler case 0 calls for a
 * system back press.
 */
package app.callbacks

import android.util.Pair.create
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.ui.activity.ConversationMediaActivity

class BackButtonClickListener(val activity: ConversationMediaActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        LOGGER.i(
            create(
                "ConversationMediaActivity",
                "onAttachmentClick"
            ),
            "MESSAGE",
            "Back button action bar is pressed"
        )
        activity.backPressed()
    }
}
