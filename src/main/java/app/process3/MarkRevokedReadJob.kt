/*
 * Marks the revoked control of the controller's process as read through the process API.
 */
package app.process3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

suspend fun markRevokedReadJob(context: Context, controller: ProcessFormModelView) {
    val processUUID = controller.processUUID
    STWProcessApi.setProcessControlRevokedRead(context, processUUID)
}
