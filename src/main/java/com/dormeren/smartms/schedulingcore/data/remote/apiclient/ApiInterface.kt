package com.dormeren.smartms.schedulingcore.data.remote.apiclient

import Bo.a_2
import Bo.f_2
import Bo.k_2
import Bo.o_2
import Bo.s_2
import Bo.t_2
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel
import com.dormeren.smartms.schedulingcore.data.remote.model.TokenModel
import zo.Q_2

interface ApiInterface {
    /**
     * The JSON Content-Type header matches the map body sent with it.
     */
    @o_2("api/token")
    @k_2("Content-Type: application/json", "accept: application/json")
    suspend fun getToken(@a_2 body: HashMap<String, String>): Q_2<TokenModel>

    @f_2("auth/token/{token}")
    suspend fun authToken(@s_2("token") token: String): Q_2<Any>

    /**
     * The two overloads share a path: one filters by a single date, the other by a scheduledStart
     * range.
     */
    @f_2("api/service_orders")
    @k_2("accept: application/json")
    suspend fun getServiceOrders(
        @t_2("teamMembers.phone") msisdn: String,
        @t_2("date") date: String
    ): Q_2<List<ServiceOrderModel>>

    @f_2("api/service_orders")
    @k_2("accept: application/json")
    suspend fun getServiceOrders(
        @t_2("teamMembers.phone") msisdn: String,
        @t_2("scheduledStart[after]") beginningOfDay: String,
        @t_2("scheduledStart[before]") endOfDay: String
    ): Q_2<List<ServiceOrderModel>>

    /**
     * A lookup by externalProcessUuid still yields a list, so callers must choose the matching
     * entry.
     */
    @f_2("api/service_orders")
    @k_2("accept: application/json")
    suspend fun getServiceOrder(
        @t_2("teamMembers.phone") msisdn: String,
        @t_2("externalProcessUuid") processUUID: String
    ): Q_2<List<ServiceOrderModel>>

    /**
     * Returns a map from String keys to lists of Long, as the server sends it.
     */
    @f_2("api/team_members/order_dates")
    @k_2("accept: application/json")
    suspend fun getAssignedDays(
        @t_2("scheduledStart[after]") beginningOfDay: String,
        @t_2("scheduledStart[before]") endOfDay: String
    ): Q_2<Map<String, List<Long>>>

    @f_2("api/service_orders/{id}")
    @k_2("accept: application/json")
    suspend fun getServiceOrder(@s_2("id") serverId: Long): Q_2<ServiceOrderModel>

    /**
     * The body holds only the reason, and the order is returned in the response.
     */
    @o_2("api/service_orders/{id}/reject")
    @k_2("Content-Type: application/json", "accept: application/json")
    suspend fun rejectServiceOrder(
        @s_2("id") id: Long,
        @a_2 body: HashMap<String, String>
    ): Q_2<ServiceOrderModel>
}
