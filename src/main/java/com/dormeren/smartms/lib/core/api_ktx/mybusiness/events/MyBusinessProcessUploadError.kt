package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when MyBusiness Process Upload Failed.
 *
 */
class MyBusinessProcessUploadError(processUUID: String, val action: String) :
        MyBusinessProcessUpload(processUUID) {

    init {
        // Uses the "process_UPLOAD" prefix; error and failure are separate types despite matching
        // docs.
        type = "mybusiness.process_UPLOAD.error"
    }
}
