/*
 * Decides whether the process form has unsaved changes and reports that to the callback on the
 * main thread, together with a first-version flag. A renamed process counts as changed without
 * asking the form.
 */
package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun ProcessFormSyncJob(
    stack: STWProcessStack,
    viewModel: ProcessFormModelView,
    callback: (Boolean, Boolean) -> Unit
) {

        val isNameChanged = stack.process.label != viewModel.processName.value
        // True only when neither a version nor a draft exists yet, the status is not "waiting" and
        // the view model's version equals 26.
        val isFirstVersion =
            stack.process.currentVersion == 0 && stack.process.currentDraftVersion == 0 &&
                    "waiting" != stack.process.status &&
                    26 == viewModel.version

        val hasChanges = Ref.BooleanRef()
        hasChanges.element = isNameChanged
        if (hasChanges.element) {
            withContext(Dispatchers.Main) {
                // Name change always counts as a change
                callback(true, isFirstVersion)
            }
        } else {
            // The form is asked for its changes only when the name is unchanged.
            hasChanges.element = stack.processForm.haveChanges()
            withContext(Dispatchers.Main) {
                FlagNotifyJob(callback, hasChanges, isFirstVersion)
            }
        }

    
}
