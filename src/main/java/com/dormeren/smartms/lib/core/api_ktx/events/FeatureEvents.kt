/*
 * Base event that carries an enabled flag, with its type set from the constructor's eventType.
 */
package com.dormeren.smartms.lib.core.api_ktx.events

open class FeatureEvents(open val enabled: Boolean, eventType: String) : STWEvent() {
    init {
        type = eventType
    }
}
