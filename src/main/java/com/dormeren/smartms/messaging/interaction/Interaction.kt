/*
 * Callbacks through which a list item reports a tap on the whole item or on its content area.
 */
package com.dormeren.smartms.messaging.interaction

interface Interaction<T : Any> {
    fun onItemClicked(item: T)
    fun onAreaContentClicked(item: T)
}
