/*
 * Process update event with only a UUID; the init block fixes its type string.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

class MyBusinessProcessRecipientsNotAllowed(processUUID: String)
    : MyBusinessProcessUpdate(processUUID) {
    init {
        type = "mybusiness.process.recipients.not.allowed"
    }
}
