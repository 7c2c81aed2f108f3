package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormViewModel

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Works out whether the process has changes (label edited or form changed)
// and whether it is a new process, then reports both through onFinish.
internal class HaveChangesCheck(
    private val stack: STWProcessStack,
    private val model: ProcessFormViewModel,
    private val onFinish: (Boolean, Boolean) -> Unit,
) {
    /**
     * Computes haveChanges and isNewProcess, then calls onFinish on the main dispatcher.
     */
    suspend fun run() {
        val processFormLibrary = stack.getProcess().label
        val processFormApp = model.processLabel.value
        // New only when there is no published or draft version, the status is not "waiting", and
        // the type is 26.
        val isNewProcess =
            (stack.getProcess().currentVersion == 0 &&
                stack.getProcess().currentDraftVersion == 0 &&
                stack.getProcess().status != "waiting" &&
                model.processType == 26)

        // A label difference decides it alone; the form is only asked when labels match.
        val haveChanges =
            if (processFormApp != processFormLibrary) {
                true
            } else {
                stack.getProcessForm().haveChanges()
            }

        // onFinish is delivered on the main dispatcher even when run() starts elsewhere.
        withContext(Dispatchers.Main) {
            onFinish.invoke(haveChanges, isNewProcess)
        }
    }
}
