package com.dormeren.smartms.schedulingcore.service.events

/**
 * Abstract event
 *
 * @property type the type of this event
 */
abstract class Event(val type: String) {

    /**
     * Events of the same type are equal whatever their payload. Data-class subclasses generate
     * their own equals over their properties.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is Event) {
            this.type == other.type
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }
}
