/*
 * Rejects a service order on the server. The reason is wrapped in a one-entry map, sent as JSON
 * {"reason": ...} to the path of the entity's serverId, and the updated order model comes back.
 */
package com.dormeren.smartms.schedulingcore.data.remote

import app.entity.ServiceOrderEntity
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel
import retrofit2.Response

class RejectServiceOrderCall(
    private val reason: String,
    private val authorizedDataSource: AuthorizedRemoteDataSource,
    private val serviceOrderRef: ServiceOrderEntity
) {

    suspend operator fun invoke(): Response<ServiceOrderModel> {
        val body = HashMap<String, String>().apply { put("reason", reason) }
        return authorizedDataSource.apiService.rejectServiceOrder(serviceOrderRef.serverId, body)
    }
}
