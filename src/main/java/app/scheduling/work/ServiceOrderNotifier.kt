/*
 * Deletes the process tied to a service order through the call manager held by EmergencyCallUtils,
 * and does nothing when the order's processUUID or that manager is null.
 */
package app.scheduling.work

import android.content.Context
import app.entity.ServiceOrderEntity
import callbacks2.ProcessDeleter
import utils.EmergencyCallUtils

internal class ServiceOrderNotifier(private val repository: ServiceOrderRepository, private val context: Context, private val entity: ServiceOrderEntity) {

    suspend operator fun invoke() {
        // hand the order's process over to the registered call manager, if both exist
        val processUUID: String? = entity.processUUID
        // processUUID is copied into a local first so that the null check smart-casts it, since
        // the entity's property is mutable.
        if (processUUID != null) {
            val callManager = EmergencyCallUtils.callManager
            if (callManager != null) {
                (callManager as ProcessDeleter).deleteProcess(context, processUUID)
            }
        }
    }

}
