/*
 * Wraps a direct mode service state string as an STWEvent by copying it into the inherited type
 * field during init.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

data class DirectModeServiceState(val serviceState : String) : STWEvent(){
    init {
        type = serviceState
    }
}
