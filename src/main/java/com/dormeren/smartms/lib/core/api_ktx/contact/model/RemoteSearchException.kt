/*
 * Exception with an empty constructor and a message constructor; its fixed serialVersionUID pins
 * its Java serialization identity.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

class RemoteSearchException : Exception {

    constructor() {}

    constructor(message: String) : super(message) {}

    companion object {
        private const val serialVersionUID = 7505392602420284602L
    }
}
