package com.dormeren.smartms.mybusiness.viewmodel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import app.callbacks.MultiTargetAction
import app.dialog.ProgressDialogs
import app.dispatch3.ActivityResultDataCallback
import app.mybusiness2.ProcessListFragment
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.ContactSelectedActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback
import com.dormeren.smartms.messaging.fragment.ActionInvoker

/**
 * "Forward On Team On The Run" callback of the process list (role 6 of the R8-merged
 * internal/auth/k_2.kt, bodies unchanged): once the process file is exported
 * the contact picker opens, and the picked contacts get the file in a conversation. The email
 * forward of the same list is app.common.AuthData.
 */
class ProcessForwardByTotrCallback(
    @JvmField val activity: FragmentActivity?,
    @JvmField val fragment: ProcessListFragment
) : STWForwardProcessCallback {

    override fun error(error: MyBusinessError) {
        (activity as Activity).let {
            ProgressDialogs.dismiss(it)
            Toast.makeText(it, R.string.contact_meSynchronization_failed_title, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The loading dialog is closed first. The contact picker launches only when the activity has
     * an activity result registry; otherwise a warning is logged and nothing opens.
     */
    override fun onSuccess(fileUri: Uri) {
        ProgressDialogs.dismiss(activity)
        val viewModel = fragment.mProcessViewModel
        val intent = Intent(activity, ContactSelectedActivity::class.java)
        intent.putExtra("can_select_me", true)
        // Kind 9 opens (or creates) the conversation with the picked contacts and the file.
        val onResult = MultiTargetAction(viewModel, activity, 9, fileUri)
        // Kind 25 logs "Select Contact canceled".
        val fallback = ActionInvoker(25)
        var launcher: ActivityResultLauncher<Intent>? = null
        if (activity !is ComponentActivity) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("IntentUtilKt", "initializeActivityResultLauncher"),
                "APPLICATION",
                "Your activity does not support the ActivityResultLauncher!"
            )
        } else {
            launcher = activity.activityResultRegistry.register(
                "ForwardProcess",
                ActivityResultContracts.StartActivityForResult(),
                ActivityResultDataCallback(
                    { data -> onResult(data).also { launcher?.unregister() } },
                    { fallback.invoke().also { launcher?.unregister() } }
                )
            )
        }
        launcher?.launch(intent)
    }
}
