package app.util

/**
 * Whether the app may post notifications (runtime permission and system setting) and whether it
 * may use full-screen intents (always before Android 14).
 */
data class NotificationState(val notificationsAllowed: Boolean, val fullscreenAllowed: Boolean)
