package app.camera.ui

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import androidx.activity.ComponentActivity
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.ui.activity.ConversationMediaActivity
import com.dormeren.smartms.geolocation.ui.activity.GeolocationPromptActivity

/**
 * Click listener of several screens; [kind] picks what the click does on [target]. The toolbar
 * navigation kinds go back as the back key does; 5 brings a video call's controls back from full
 * screen; 9 applies the action-bar select-all CheckBox to
 * the media list; 17 closes the screen.
 */
class CallbackClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            7, 8, 10, 11, 12, 13, 14, 15, 16, 26 ->
                (target as ComponentActivity).onBackPressedDispatcher.onBackPressed()

            5 -> (target as VoIPVideoCallView).animateSwitchFromFullscreenMode()

            9 -> (target as ConversationMediaActivity).conversationMediaView?.setAllChecked((view as CheckBox).isChecked)

            17 -> (target as Activity).finish()

            // The geolocation prompt's two buttons give its answer.
            25 -> (target as GeolocationPromptActivity).answer(view)
        }
    }
}
