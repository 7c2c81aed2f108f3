package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

/** Told when the zoom in / zoom out buttons of ZoomControlView are clicked. */
interface FlashSwitchClickListener {
    fun onZoomInClick()

    fun onZoomOutClick()
}
