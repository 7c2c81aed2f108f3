package com.dormeren.smartms.mybusiness.viewmodel

// Reports the form's own change state: onFinish(haveChanges, isNewProcess)
internal class HaveChangesFinishUnchanged(
    private val onFinish: (Boolean, Boolean) -> Unit,
    private val haveChanges: Boolean,
    private val isNewProcess: Boolean,
) {
    /**
     * No dispatcher switch here, so onFinish runs wherever the caller resumes.
     */
    suspend fun run() {
        onFinish.invoke(haveChanges, isNewProcess)
    }
}
