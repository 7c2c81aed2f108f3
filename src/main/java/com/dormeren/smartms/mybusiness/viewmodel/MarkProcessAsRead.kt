package com.dormeren.smartms.mybusiness.viewmodel

import app.process3.ProcessFormModelView

import android.content.Context

// Marks the view model's current process stack as read, if there is one.
internal class MarkProcessAsRead(
    private val model: ProcessFormModelView,
    private val context: Context,
) {
    /**
     * Does nothing when processStack is null, so no read state is recorded.
     */
    suspend fun run() {
        model.processStack?.markAsRead(context)
    }
}
