/*
 * Builds two callback lambdas for message and process flows. The first runs when a job completes:
 * it clears the auto-deletion flag and, if the shared ref asks for it, starts message
 * auto-deletion again with the same settings. The second receives the Uri of a file prepared for a
 * process. It either attaches that file to the process through the fragment's view model, or opens
 * a contact picker whose result and cancel handlers both get the view model, activity and Uri.
 */
package app.messaging2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.viewModelScope
import app.callbacks.MultiTargetAction
import app.dispatch3.DispatchListener
import app.mybusiness2.ProcessTabListFragment
import app.process3.AttachUriCoroutine
import com.dormeren.smartms.contact.activity.ContactSelectedActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.messaging.fragment.ActionInvoker
import app.dialog.ProgressDialogs
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import androidx.activity.result.contract.ActivityResultContracts

/**
 * The Throwable is ignored, so the restart decision is the same whether the job finished normally
 * or failed. The flag is already false by the time handleMessageAutoDeletion runs again.
 */
fun ForwardProcessLambda(needRestartAutoDeletionTask: Ref.BooleanRef, context: Context, sendDirectly: Boolean, threadAutoDeletionDelay: Long?) = { _: Throwable? ->
    Logger.i(Pair.create("MessagingManagerKt", "handleMessageAutoDeletion"), "MESSAGE", "on job completion : restart message auto deletion task needRestartAutoDeletionTask = ${needRestartAutoDeletionTask.element} ")
    autoDeletionInProgress = false
    if (needRestartAutoDeletionTask.element) {
        instance.handleMessageAutoDeletion(context, sendDirectly, threadAutoDeletionDelay)
    }
    Unit
}

/**
 * The progress dialog is dismissed on both paths before anything else runs. In direct mode the
 * launcher is never created.
 */
fun ForwardProcessLambda(fragment: ProcessTabListFragment, isDirect: Boolean, context: Context, process: STWProcess) = { fileUri: Uri ->
    ProgressDialogs.dismiss(fragment.requireActivity())
    var launcher: ActivityResultLauncher<Intent>? = null
    if (isDirect) {
        val viewModel = fragment.mViewModel
        // The coroutine is launched and not awaited, so the lambda returns before the attachment
        // finishes. It is tied to the view model's lifetime.
        viewModel.viewModelScope.launch { AttachUriCoroutine(context, process, fileUri) }
    } else {
        val viewModel = fragment.mViewModel
        val activity = fragment.requireActivity()
        // Let the user pick the contacts to forward the process to
        val intent = Intent(activity, ContactSelectedActivity::class.java)
        intent.putExtra("can_select_me", true)
        val onResult = DispatchListener(viewModel, activity, 10, fileUri)
        val onCancel = ActionInvoker(26)
        // For a non-ComponentActivity only a warning is logged, and the launcher stays null. The
        // null-safe launch below then does nothing, so no picker appears.
        if (activity !is ComponentActivity) {
            STWLoggerHelper.LOGGER.w(Pair.create("IntentUtilKt", "initializeActivityResultLauncher"),
                "APPLICATION", "Your activity does not support the ActivityResultLauncher!")
        } else {
            launcher = activity.activityResultRegistry
                .register("ForwardProcess", ActivityResultContracts.StartActivityForResult(), MultiTargetAction(1, onResult, onCancel))
        }
        launcher?.launch(intent)
    }
    Unit
}
