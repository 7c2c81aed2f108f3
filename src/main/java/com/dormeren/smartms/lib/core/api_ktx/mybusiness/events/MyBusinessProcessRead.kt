package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when MyBusiness Process was Read.
 *
 */
class MyBusinessProcessRead(processUUID: String) : MyBusinessProcessEvent(processUUID) {

    init {
        // Extends the process event directly, not the update group, so update listeners do not
        // receive it.
        type = "mybusiness.process.read"
    }
}
