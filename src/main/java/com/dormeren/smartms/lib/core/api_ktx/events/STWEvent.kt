package com.dormeren.smartms.lib.core.api_ktx.events

import java.util.Date

/**
 * Base class to be used for defining broadcasted events.
 *
 * @property type type of event.
 * @property createdAt time of creating.
 */
abstract class STWEvent {
    /**
     * Subclasses must set this to the name they are subscribed under; name-based subscriptions and
     * the feature flows compare against it.
     */
    var type = "UKNOWN"
    /**
     * Set once, when the event object is constructed, not when it is broadcast.
     */
    val createdAt = Date()
}
