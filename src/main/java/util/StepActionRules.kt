package util

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessStepModel
import stack.StepAction

/**
 * Whether the action may run at the process's current step. Without auto routing every action is
 * allowed; with auto routing a process at a step (currentStep != null) is submitted to the next
 * one and cannot be completed, and one past its last step can only be completed.
 */
fun isActionAllowed(action: StepAction, isAutoRoutingEnabled: Boolean, currentStep: ProcessStepModel?): Boolean {
    if (!isAutoRoutingEnabled) return true
    return when (action) {
        StepAction.Submit -> currentStep != null
        StepAction.Complete -> currentStep == null
    }
}
