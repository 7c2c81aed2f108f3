package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when user receives MyBusiness Process update.
 *
 */
class MyBusinessProcessUpdated(processUUID: String, val action: String) :
        MyBusinessProcessUpdate(processUUID) {

    init {
        // The action string tells what was changed in this incoming update.
        type = "mybusiness.process.updated"
    }
}
