/*
 * Open base that forwards the process UUID and sets no type itself.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

open class MyBusinessProcessOptions(processUUID: String) : MyBusinessProcessEvent(processUUID)
