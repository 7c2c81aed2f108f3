/*
 * Open base for owner events; forwards the UUID and adds no fields.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

open class MyBusinessProcessOwnerEvent(processUUID: String)
    : MyBusinessProcessEvent(processUUID)
