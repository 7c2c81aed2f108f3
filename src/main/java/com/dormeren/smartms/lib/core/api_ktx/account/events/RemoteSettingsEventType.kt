/*
 * Names two remote-settings event-type strings, feature changed and file received, on a
 * source-only annotation that can mark classes, functions, parameters and types.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE
)
annotation class RemoteSettingsEventType {
    companion object {
        const val REMOTE_SETTINGS_FEATURE_CHANGED = "account.feature.remote.settings.changed"
        const val REMOTE_SETTINGS_FILE_RECEIVED = "account.feature.remote.settings.received"
    }
}
