/*
 * Open base for events about a single process, identified by its processUUID.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

open class MyBusinessProcessEvent(val processUUID: String) : MyBusinessEvents()
