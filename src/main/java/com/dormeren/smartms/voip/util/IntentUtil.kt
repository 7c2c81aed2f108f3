package com.dormeren.smartms.voip.util

import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import android.content.Intent
import com.dormeren.smartms.contact.activity.DialerActivityKt
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.util.IntentUtil2

object IntentUtil {

    /**
     * Returns the result through the callback only when the context is a AppCompatActivity and a
     * callback is given. Otherwise it just starts the activity and no result comes back.
     */
    fun openDialerActivity(
        context: Context,
        callType: Int,
        mSessionID: String?,
        withResult: ((activityResult: Any) -> Unit)? = null
    ) {
        val dialerIntent = Intent(context, DialerActivityKt::class.java)
        // The call type goes under this key, and the dialer reads it back from there.
        dialerIntent.putExtra("extra_need_add_eternal_number_call", callType)
        dialerIntent.putExtra("session_id", mSessionID)

        if (context is AppCompatActivity && withResult != null) {
            // A one-shot launcher under the "IntentUtil" key; it is unregistered once the result
            // is delivered.
            var launcher: ActivityResultLauncher<Intent>? = null
            launcher = context.activityResultRegistry.register(
                "IntentUtil",
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher?.unregister()
                // The callers read the dialer's result intent (VoipSearchCallbacks kind 4); none comes on a cancel.
                result.data?.let { withResult(it) }
            }
            launcher.launch(dialerIntent)
            return
        }

        context.startActivity(dialerIntent)
    }

    /**
     * Numbers and group ids that are already chosen are passed along. Null lists are put as null
     * extras.
     */
    fun pickContactAndStartCall(
        context: Context, selectMode: Int,
        phoneNumbersAlreadyExit: ArrayList<out String?>? = null, contactGroupIdsAlreadyExit: ArrayList<String>? = null,
        showDirectoryTab: Boolean = true
    ) {
        val pickContactIntent = Intent(
            context,
            VoipSearchActivityKt::class.java
        )
        pickContactIntent.putExtra("contact_select_mode", selectMode)
        pickContactIntent.putExtra(
            "data_single_contact_phones",
            phoneNumbersAlreadyExit
        )
        pickContactIntent.putExtra(
            "DATA_GROUP_CONTACT_IDS",
            contactGroupIdsAlreadyExit
        )
        pickContactIntent.putExtra(
            "show_directory_tab",
            showDirectoryTab
        )
        context.startActivity(pickContactIntent)
    }

    fun startCellularCall(context: Context, phoneNumber: String) {
        IntentUtil2.dialPhone(context, phoneNumber)
    }
}
