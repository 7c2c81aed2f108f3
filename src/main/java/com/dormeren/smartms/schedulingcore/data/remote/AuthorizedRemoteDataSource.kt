/*
 * Fetches and changes service orders and assigned days for the signed-in subscriber. Each call
 * goes through getResult, which turns the Retrofit response into an ActionResult. The msisdn is
 * read from ProcessQueryHelper.store. Epoch-millisecond times are formatted in the device's
 * default time zone and URL-encoded before being passed to the API.
 */
package com.dormeren.smartms.schedulingcore.data.remote

import com.dormeren.smartms.schedulingcore.data.remote.apiclient.ApiInterface
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel
import app.entity.ServiceOrderEntity
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.scheduling.work.ActionResult
import app.scheduling.work.ResultStatus
import app.process.util.ProcessQueryHelper

class AuthorizedRemoteDataSource(internal val apiService: ApiInterface) : BaseDataSource() {

    suspend fun getServiceOrders(
        timestamp: Long
    ) = getResult {
        // store may be null, and then the msisdn passed to the API is null too.
        val msisdn = ProcessQueryHelper.store?.fetchString("subscriber_msisdn", null)
        // If formatting throws, the empty string is encoded and the request is sent with an empty
        // date. A plain yyyy-MM-dd value has no reserved characters, so encoding leaves it
        // unchanged.
        val formattedDate = withContext(Dispatchers.IO) {
            // background thread
            var date = ""
            try {
                date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date(timestamp))
            } catch (ignored: Exception) {
            }
            URLEncoder.encode(date, "utf-8")
        }
        apiService.getServiceOrders(msisdn, formattedDate)
    }

    suspend fun getAssignedDays(
        startDate:Long,
        endDate:Long
    ) = getResult {
        var startDateString = ""
        try {
            // The XXX pattern adds an offset such as +01:00. After encoding, a time like
            // 10:00:00+01:00 becomes 10%3A00%3A00%2B01%3A00.
            startDateString = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH).format(Date(startDate))
        } catch (ignored:Exception) {
        }
        val formattedStartDate = withContext(Dispatchers.IO){
            URLEncoder.encode(startDateString, "utf-8")
        }
        var endDateString = ""
        try {
            endDateString = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH).format(Date(endDate))
        } catch (ignored:Exception) {
        }
        val formattedEndDate = withContext(Dispatchers.IO){
            URLEncoder.encode(endDateString, "utf-8")
        }
        apiService.getAssignedDays(formattedStartDate, formattedEndDate)
    }

    suspend fun getServiceOrderByProcessUUID(processUUID: String): ActionResult<ServiceOrderModel> {
        val response = getResult {
            val msisdn = ProcessQueryHelper.store?.fetchString("subscriber_msisdn", null)
            apiService.getServiceOrder(msisdn, processUUID)
        }
        // Only a SUCCESS result with a non-empty list is searched, and the first entry whose
        // externalProcessUuid equals processUUID is returned. A network error is therefore
        // reported as "Service Order not found", and its own message is dropped.
        if (response.status == ResultStatus.SUCCESS) {
            response.data?.takeIf { it.isNotEmpty() }?.let {
                it.forEach { serviceOrderDTO ->
                    if (processUUID == serviceOrderDTO.externalProcessUuid) {
                        return ActionResult(
                            status = ResultStatus.SUCCESS,
                            data = serviceOrderDTO,
                            message = null,
                        )
                    }
                }
            }
        }
        return ActionResult(
            status = ResultStatus.ERROR,
            data = null,
            message = "Service Order not found",
        )
    }

    /** The order as the server holds it now (GET api/service_orders/{id}). */
    suspend fun updateServiceOrder(serverId: Long) = getResult {
        apiService.getServiceOrder(serverId)
    }

    /**
     * The RejectServiceOrderCall is built from the reason, this data source and the entity, then
     * invoked. getResult wraps the Response it returns.
     */
    suspend fun rejectServiceOrder(serviceOrder: ServiceOrderEntity, reason: String) = getResult {
        RejectServiceOrderCall(reason, this, serviceOrder)()
    }

}
