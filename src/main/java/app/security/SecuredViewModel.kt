package app.security

import androidx.lifecycle.ViewModel
import app.account3.AppContextHolder
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Keeps the security checks of BaseSecurityActivity across configuration changes: the device
 * security status ("DEVICE_SECURED", "DEVICE_ROOTED" ...), whether screen capture is allowed, and
 * whether the app must exit once the user is logged out. Every result is passed on, also a repeated
 * one, and the last one is replayed to a new collector.
 */
class SecuredViewModel : ViewModel() {
    val contextHolder = AppContextHolder()

    /** The device security statuses, as STWSecurityManagerKt reports them. */
    val securityStatus = MutableSharedFlow<String>(replay = 1)

    /** true once the user is logged out: the activity exits. */
    val securityStatusFlow = MutableSharedFlow<Boolean>(replay = 1)

    /** Whether screen capture is allowed for the account (FLAG_SECURE is cleared then). */
    val securityStateFlow = MutableSharedFlow<Boolean>(replay = 1)

    suspend fun securityStatusCollector() = SecurityStatusCollector(this).collect()

    suspend fun securityStateCollector() = SecurityStateCollector(this).collect()

    /** Logs the user out when authenticated; securityStatusFlow then tells the activity to exit. */
    suspend fun logout() = SecurityEventCollector(this).collect()
}
