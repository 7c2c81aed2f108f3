package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when MyBusiness Process Update Succeeded.
 *
 */
class MyBusinessProcessUpdateSuccess(processUUID: String, val action: String) :
        MyBusinessProcessUpdate(processUUID) {

    init {
        // Shares the action field with the failure and updated events, so handlers can branch on
        // it.
        type = "mybusiness.process.update.success"
    }
}
