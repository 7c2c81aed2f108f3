package app.dispatch2

import android.view.View
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity

/** Shows the call button while visible is true and hides it otherwise. */
class CallButtonVisibilityCollector(private val activity: ReceiveEmergencyAlertActivity) {
    /**
     * Uses GONE rather than INVISIBLE, so a hidden call button takes no layout space.
     */
    suspend fun invoke(visible: Boolean) {
        activity.binding.callBtn.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
