package com.dormeren.smartms.mybusiness.viewmodel

// Reports a changed label: onFinish(true, isNewProcess)
internal class HaveChangesFinishChanged(
    private val onFinish: (Boolean, Boolean) -> Unit,
    private val isNewProcess: Boolean,
) {
    /**
     * Runs on the caller's dispatcher; this class does not switch to the main thread.
     */
    suspend fun run() {
        onFinish.invoke(true, isNewProcess)
    }
}
