package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Base event for MyBusiness Process updates.
 *
 */
open class MyBusinessProcessUpdate(processUUID: String) : MyBusinessProcessEvent(processUUID) {
}
