/*
 * Callback receiving an Event; implementations can branch on its type string.
 */
package com.dormeren.smartms.schedulingcore.service.events

interface EventListener {

    fun onEvent(event: Event)
}
