/*
 * Fetches one service order by server id through the authorized data source; the caller checks the
 * returned Response for success.
 */
package com.dormeren.smartms.schedulingcore.data.remote

import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel
import retrofit2.Response

class GetServiceOrderCall(
    private val authorizedDataSource: AuthorizedRemoteDataSource,
    private val serviceOrderId: Long
) {

    suspend operator fun invoke(): Response<ServiceOrderModel> {
        return authorizedDataSource.apiService.getServiceOrder(serviceOrderId)
    }
}
