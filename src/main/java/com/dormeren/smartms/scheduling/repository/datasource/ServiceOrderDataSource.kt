/*
 * Wraps the service order API calls in getResult from BaseDataSource. Each call returns a Resource
 * carrying a status, data and a message. Calls for a subscriber read the msisdn from
 * AppPreferences under "subscriber_msisdn". Dates come in as epoch milliseconds and are formatted
 * in the device's default time zone, then URL-encoded before being passed to the API.
 */
package com.dormeren.smartms.scheduling.repository.datasource

import android.content.Context
import com.dormeren.smartms.scheduling.repository.Resource
import app.entity.ServiceOrderEntity
import ti.AppPreferences
import vi.ServiceOrderApi
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class ServiceOrderDataSource constructor(
    val api: ServiceOrderApi
) : BaseDataSource() {

    suspend fun getServiceOrders(context: Context, date: Long) = getResult {
        val currentUserMsisdn = AppPreferences.getInstance(context).getString("subscriber_msisdn")
        val dateString = try {
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date(date))
        } catch (e: Exception) {
            ""
        }
        api.getServiceOrders(currentUserMsisdn, URLEncoder.encode(dateString, "utf-8"))
    }

    /**
     * Asks the API for orders matching the UUID, then scans the returned list for the first entry
     * whose processUUID equals the argument exactly.
     */
    suspend fun getServiceOrderByProcessUUID(context: Context, processUUID: String): Resource<ServiceOrder> {

        val result = getResult {
            val currentUserMsisdn = AppPreferences.getInstance(context).getString("subscriber_msisdn")
            api.getServiceOrderByProcessUUID(currentUserMsisdn, processUUID)
        }

        if (result.status == Resource.Status.SUCCESS) {
            result.data?.takeIf { it.isNotEmpty() }?.let {
                for (serviceOrder in it) {
                    if (processUUID == serviceOrder.processUUID) {
                        return@getServiceOrderByProcessUUID Resource(
                            Resource.Status.SUCCESS,
                            serviceOrder,
                            null
                        )
                    }
                }
            }
        }

        // Reached on a failed call, a null or empty list, or no match, so the status alone does
        // not tell these cases apart.
        return Resource(Resource.Status.ERROR, null, "Service Order not found")
    }

    suspend fun updateServiceOrder(serverId: Long) = getResult {
        api.updateServiceOrder(serviceOrderId = serverId)
    }

    /**
     * The reason travels as the only map entry, under the key "reason", and the order is addressed
     * by the entity's serverId.
     */
    suspend fun rejectServiceOrder(reason: String, serviceOrder: ServiceOrderEntity) = getResult {
        val params = HashMap<String, String>()
        params["reason"] = reason

        api.rejectServiceOrder(serviceOrder.serverId, params)
    }

    suspend fun getAssignedDays(startDate: Long, endDate: Long) = getResult {
        val startDateString = try {
            // XXX writes the zone offset as +02:00, or Z at UTC. URLEncoder then turns '+' into
            // %2B and ':' into %3A, so the offset reaches the query intact.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH).format(Date(startDate))
        } catch (e: Exception) {
            ""
        }
        val startDateParam = URLEncoder.encode(startDateString, "utf-8")

        val endDateString = try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH).format(Date(endDate))
        } catch (e: Exception) {
            ""
        }

        val endDateParam = URLEncoder.encode(endDateString, "utf-8")

        api.getAssignedDays(startDate = startDateParam, endDate = endDateParam)
    }

}
