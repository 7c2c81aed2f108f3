package app.calls

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt

/**
 * Opens the contact picker of a call (VoipSearchActivityKt) in the given select mode, with the
 * extras its initResolver and loadPreselectedContacts read.
 */
object ContactCallStarter {

    /**
     * [participantPhones] are the numbers already chosen (a transfer refuses the first one again);
     * [customCallParticipantPhones], when not empty, are shown as their own section.
     * Without [forResult] the picker is only started. With it, the result data goes to [callback]
     * through a one-shot launcher when there is one and a host to register it on; otherwise the
     * fragment, or else the activity, starts it for [requestCode].
     */
    fun startCall(
        context: Context,
        activity: Activity? = null,
        fragment: Fragment? = null,
        selectMode: Int,
        participantPhones: List<String?>? = null,
        isPrearrangedCall: Boolean = false,
        customCallParticipantPhones: List<String?>? = null,
        sessionId: String? = null,
        forResult: Boolean = false,
        requestCode: Int = -1,
        showDirectoryTab: Boolean = true,
        callback: ((Any?) -> Unit)? = null
    ) {
        val intent = Intent(context, VoipSearchActivityKt::class.java)
        intent.putExtra("contact_select_mode", selectMode)
        intent.putStringArrayListExtra("data_single_contact_phones", participantPhones?.let { ArrayList(it) })
        intent.putExtra("data_is_prearranged_call", isPrearrangedCall)
        intent.putStringArrayListExtra(
            "data_voip_custom_call_participant_phones",
            customCallParticipantPhones?.let { ArrayList(it) }
        )
        intent.putExtra("session_id", sessionId)
        intent.putExtra("show_directory_tab", showDirectoryTab)

        if (!forResult) {
            context.startActivity(intent)
            return
        }
        val host = fragment?.activity ?: activity as? ComponentActivity
        if (callback != null && host != null) {
            var launcher: ActivityResultLauncher<Intent>? = null
            launcher = host.activityResultRegistry.register(
                "ContactCallStarter_$requestCode",
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher?.unregister()
                callback(result.data)
            }
            launcher.launch(intent)
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else if (activity != null) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            context.startActivity(intent)
        }
    }
}
