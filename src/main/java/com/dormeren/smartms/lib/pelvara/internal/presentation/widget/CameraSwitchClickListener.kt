package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

/** Told when the flash mode button of FlashModeView is clicked. */
interface CameraSwitchClickListener {
    fun onFlashModeChangeClick()
}
