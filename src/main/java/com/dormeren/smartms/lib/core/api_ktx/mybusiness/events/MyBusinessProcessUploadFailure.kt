package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when MyBusiness Process Upload Failed.
 *
 */
class MyBusinessProcessUploadFailure(processUUID: String, val action: String) :
        MyBusinessProcessUpload(processUUID) {

    init {
        // A separate type from upload error, so listeners must handle both to catch every failed
        // upload.
        type = "mybusiness.process_UPLOAD.failure"
    }
}
