package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

/** Told when the camera switch button of CameraSwitchView is clicked. */
interface CameraSwitchListener {
    fun onCameraSwitchClick()
}
