/*
 * Receives the emergency alert number when an emergency call request falls back, and dials it
 * through the group call repository using the owning action's context. The call runs in a
 * coroutine on the main dispatcher. Both kind values follow the same path.
 */
package app.call.emergency

import app.voip.onetoone.GroupCallRepositoryImp
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EmergencyFallbackCallback(
    private val owner: EmergencyCallAction,
    private val kind: Int,
) : FallbackCallback {
    // The emergency alert number is handled on the main thread.
    override fun onFallback(emergencyAlertNumber: String) {
        when (kind) {
            0 -> {
                // A fresh scope is created for each fallback and is not stored, so the coroutine
                // is tied to no lifecycle and cannot be cancelled from here.
                CoroutineScope(Dispatchers.Main).launch {
                    GroupCallRepositoryImp.startCallForNumber(owner.context, emergencyAlertNumber)
                }
            }
            else -> {
                CoroutineScope(Dispatchers.Main).launch {
                    GroupCallRepositoryImp.startCallForNumber(owner.context, emergencyAlertNumber)
                }
            }
        }
    }
}
