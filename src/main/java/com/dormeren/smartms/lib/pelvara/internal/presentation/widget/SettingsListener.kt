package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

/** Told when the settings button of SettingsView is clicked. */
interface SettingsListener {
    fun onSettingsClick()
}
