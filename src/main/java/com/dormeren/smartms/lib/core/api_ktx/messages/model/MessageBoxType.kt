/*
 * Source-only annotation that gives the two message box codes: 1 for outgoing and 2 for incoming.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
annotation class MessageBoxType {
    companion object {
        const val OUT = 1
        const val IN = 2
    }
}
