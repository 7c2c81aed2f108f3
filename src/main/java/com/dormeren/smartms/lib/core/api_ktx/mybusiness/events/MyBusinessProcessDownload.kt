/*
 * Open base for the process download events, adding no members.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

open class MyBusinessProcessDownload(processUUID: String) : MyBusinessProcessEvent(processUUID)
