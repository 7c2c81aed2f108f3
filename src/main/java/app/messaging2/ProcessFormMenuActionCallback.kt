package app.messaging2

import androidx.lifecycle.viewModelScope
import app.process3.validateFormCoroutine
import app.processform.ProcessFormAction
import app.processform.ProcessFormCallback
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.ui.view.FloatingMenuActionCallback
import kotlinx.coroutines.launch

/**
 * Floating menu of ProcessFormActivity (MBFloatingMenu: primary = done, secondary = pending,
 * tertiary = take the lead / submit, quaternary = complete). Submit and complete validate the
 * form first (results to ProcessFormCallback 21 / 24); done saves it as the save dialog does
 * (ProcessFormDialogListener); pending does nothing. Nothing starts while the process name is
 * empty (checkProcessName marks the field). (Kind 8 of CallbackDispatcher, menu side.)
 */
class ProcessFormMenuActionCallback(@JvmField val target: ProcessFormActivity) : FloatingMenuActionCallback {

    override fun onQuaternaryAction() {
        // Validation is started only when the form can be submitted; otherwise the action does
        // nothing.
        if (target.checkProcessName()) {
            val processFormScope = target.viewModel
            // Code 24 marks the quaternary action; the tertiary action passes 21 and false to
            // the validation.
            val listener = ProcessFormCallback(target, 24)
            processFormScope.viewModelScope.launch { validateFormCoroutine(processFormScope, true, listener) }
        }
    }

    override fun onTertiaryAction() {
        if (target.checkProcessName()) {
            val processFormScope = target.viewModel
            val listener = ProcessFormCallback(target, 21)
            processFormScope.viewModelScope.launch { validateFormCoroutine(processFormScope, false, listener) }
        }
    }

    override fun onPrimaryAction() {
        if (target.checkProcessName()) {
            // Saved as is (not an auto-save); success closes the form, a failure closes the
            // loading dialog.
            target.viewModel.saveProcess(target, false,
                onSuccess = ProcessFormAction(target, 10),
                onError = ProcessFormAction(target, 11))
        }
    }

    override fun onSecondaryAction() {
    }
}
