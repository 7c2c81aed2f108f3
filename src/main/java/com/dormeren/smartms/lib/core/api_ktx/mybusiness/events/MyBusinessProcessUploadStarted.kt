package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when MyBusiness Process Upload Started.
 *
 */
class MyBusinessProcessUploadStarted(processUUID: String, val action: String) :
        MyBusinessProcessUpload(processUUID) {

    init {
        // The action string tells which upload started, for matching later error or failure
        // events.
        type = "mybusiness.process_UPLOAD.started"
    }
}
