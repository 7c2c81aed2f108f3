/*
 * Open base class for the mybusiness events; it extends STWEvent and adds nothing.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

open class MyBusinessEvents : STWEvent()
