/*
 * Declares the scheduling server's REST endpoints as Retrofit suspend functions, each returning a
 * raw Response so callers check the status themselves; JSON bodies map to ServiceOrderModel and
 * TokenModel.
 */
package com.dormeren.smartms.schedulingcore.data.remote.apiclient

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel
import com.dormeren.smartms.schedulingcore.data.remote.model.TokenModel
import retrofit2.Response

interface ApiInterface {
    @POST("api/token")
    @Headers("Content-Type: application/json", "accept: application/json")
    suspend fun getToken(@Body body: HashMap<String, String>): Response<TokenModel>

    @GET("auth/token/{token}")
    suspend fun authToken(@Path("token") token: String): Response<Any>

    /**
     * Retrofit omits a query parameter whose value is null, so a null msisdn drops the phone
     * filter.
     */
    @GET("api/service_orders")
    @Headers("accept: application/json")
    suspend fun getServiceOrders(
        @Query("teamMembers.phone") msisdn: String?,
        @Query("date") date: String
    ): Response<List<ServiceOrderModel>>

    /**
     * Same path, filtered by a scheduledStart range instead, for example after the start of the
     * day and before the end of the day.
     */
    @GET("api/service_orders")
    @Headers("accept: application/json")
    suspend fun getServiceOrders(
        @Query("teamMembers.phone") msisdn: String?,
        @Query("scheduledStart[after]") beginningOfDay: String,
        @Query("scheduledStart[before]") endOfDay: String
    ): Response<List<ServiceOrderModel>>

    /**
     * Looks orders up by external process UUID; the result is a list, unlike the id-based
     * getServiceOrder overload.
     */
    @GET("api/service_orders")
    @Headers("accept: application/json")
    suspend fun getServiceOrder(
        @Query("teamMembers.phone") msisdn: String?,
        @Query("externalProcessUuid") processUUID: String
    ): Response<List<ServiceOrderModel>>

    /**
     * Takes no phone filter, unlike the order queries; the body parses into a map of string keys
     * to lists of Long.
     */
    @GET("api/team_members/order_dates")
    @Headers("accept: application/json")
    suspend fun getAssignedDays(
        @Query("scheduledStart[after]") beginningOfDay: String,
        @Query("scheduledStart[before]") endOfDay: String
    ): Response<Map<String, List<Long>>>

    @GET("api/service_orders/{id}")
    @Headers("accept: application/json")
    suspend fun getServiceOrder(@Path("id") serverId: Long): Response<ServiceOrderModel>

    @POST("api/service_orders/{id}/reject")
    @Headers("Content-Type: application/json", "accept: application/json")
    suspend fun rejectServiceOrder(
        @Path("id") id: Long,
        @Body body: HashMap<String, String>
    ): Response<ServiceOrderModel>
}
