/*
 * Option event with no payload beyond the UUID; init sets its type string.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

class MyBusinessProcessSyncLastRepeatRead(processUUID: String)
    : MyBusinessProcessOptions(processUUID) {
    init {
        type = "mybusiness.process.sync.last.repeat.read"
    }
}
