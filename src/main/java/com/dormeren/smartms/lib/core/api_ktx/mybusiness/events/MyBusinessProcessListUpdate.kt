package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when MyBusiness Process list was updated.
 *
 */
open class MyBusinessProcessListUpdate : MyBusinessEvents()
