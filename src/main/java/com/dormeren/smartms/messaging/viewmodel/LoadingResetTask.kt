/*
 * A timer task that only sets the view model's loading flag to false.
 */
package com.dormeren.smartms.messaging.viewmodel

import java.util.TimerTask

internal class LoadingResetTask(private val model: MessageActivityViewModel) : TimerTask() {

    override fun run() {
        model.loadingObservable.set(false)
    }
}
