/*
 * Sealed base of every message event class in this package, which is itself an STWEvent, so a when
 * over it can be exhaustive.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

sealed class MessageEvents : STWEvent()
