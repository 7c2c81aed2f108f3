package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

/** Told when the capture button of TakePhotoView is clicked. */
interface CameraListener {
    fun onTakePhotoClick()
}
