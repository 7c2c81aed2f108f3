package com.dormeren.smartms.lib.pelvara.internal.presentation.widget

/** Told when the record button of RecordVideoView is clicked. */
interface RecordVideoListener {
    fun onRecordVideoClick()
}
