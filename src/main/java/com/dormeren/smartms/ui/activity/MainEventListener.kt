package com.dormeren.smartms.ui.activity

import app.eventbus.EventObserver
import events.MainEvent

/**
 * The main screen's observer of the message event bus: hands every MainEvent to the activity's
 * onMainEventReceived, as BaseFragment's observer hands them to its fragment.
 */
class MainEventListener(private val activity: MainActivity) : EventObserver<MainEvent>(MainEvent::class.java) {
    override fun onMessageEvent(event: MainEvent) {
        activity.onMainEventReceived(event)
    }
}
