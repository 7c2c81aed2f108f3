package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Base event for MyBusiness Templates.
 *
 */
open class MyBusinessTemplateEvent : MyBusinessEvents()
