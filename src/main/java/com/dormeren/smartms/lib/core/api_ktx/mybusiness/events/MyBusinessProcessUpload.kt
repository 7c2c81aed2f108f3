package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Base event for MyBusiness Process upload.
 *
 */
open class MyBusinessProcessUpload(processUUID: String) : MyBusinessProcessEvent(processUUID) {
}
