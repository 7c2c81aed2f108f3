package d9

import android.app.Activity
import com.dormeren.smartms.R
import dialogs.DialogHelper

/**
 * The contact screen's alert for a bottom-bar action pressed with no contact selected: it asks
 * the user to select contacts first. With newConversation the alert is titled for the new
 * conversation the selection is wanted for.
 */
object AlertHelper {
    @JvmStatic
    fun show(activity: Activity, newConversation: Boolean) {
        DialogHelper.showDialog(
            activity, if (newConversation) R.string.menu_new_conversation else null, R.string.select_contacts,
            R.string.ok, 0, true, null, null
        )
    }
}
