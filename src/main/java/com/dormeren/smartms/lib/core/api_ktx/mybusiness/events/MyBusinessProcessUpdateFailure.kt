package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when MyBusiness Process Update Failed.
 *
 */
class MyBusinessProcessUpdateFailure(processUUID: String, val action: String) :
        MyBusinessProcessUpdate(processUUID) {

    init {
        // The action string tells which update failed; the type string alone does not.
        type = "mybusiness.process.update.failure"
    }
}
