/*
 * Contract for scheduling operations handed out by SchedulingSDK.getApi: reading service orders
 * and assigned days, changing an order's state, handling notifications and setting reminders.
 * Several reads come in two forms, a suspend call that returns once and a Flow for observing
 * changes, while the state-changing calls report back through ApiResult.
 */
package com.dormeren.smartms.schedulingcore.domain.api

import com.dormeren.smartms.schedulingcore.domain.api.model.AssignedDay
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import com.dormeren.smartms.schedulingcore.service.events.EventListener
import kotlinx.coroutines.flow.Flow

interface STWSchedulingApi {
    suspend fun getServiceOrders(
        date: Long
    ): ApiResult<List<ServiceOrder>>

    /**
     * Unlike getAssignedDaysAsFlow, the list type here is nullable, so callers must handle a null
     * list even on success.
     */
    suspend fun getAssignedDays(
        startDate: Long,
        endDate: Long
    ): ApiResult<List<AssignedDay>?>

    fun getServiceOrdersAsFlow(date: Long): Flow<ApiResult<List<ServiceOrder>>>
    fun searchServiceOrdersAsFlowBy(keyword: String): Flow<List<ServiceOrder>?>
    fun getAssignedDaysAsFlow(
        startDate: Long,
        endDate: Long
    ): Flow<ApiResult<List<AssignedDay>>>

    /**
     * These return ApiResult<Any>, so callers act on the status and message; the data has no
     * specific type.
     */
    suspend fun startServiceOrder(serviceOrderId: Long): ApiResult<Any>
    suspend fun finishServiceOrder(serviceOrderId: Long): ApiResult<Any>
    suspend fun completeServiceOrder(serviceOrderId: Long): ApiResult<Any>
    suspend fun getServiceOrderById(id: Long): ServiceOrder?
    suspend fun searchServiceOrdersBy(keyword: String): List<ServiceOrder>
    /**
     * Registers a listener for the named event types; it neither suspends nor returns a result.
     */
    fun subscribeForNotifications(events: Array<String>, listener: EventListener)
    suspend fun getNotifications(): List<SONotification>
    /**
     * The stored notifications, emitted again on each change (the form SchedulingApiImpl and
     * NotificationViewModel use).
     */
    fun getNotificationsAsFlow(): Flow<List<SONotification>>
    val unreadNotificationsCount: Flow<Int?>
    suspend fun markNotificationRead(serviceOrderId: Long)
    suspend fun deleteNotifications(notifications: List<SONotification>)
    suspend fun acceptServiceOrder(serviceOrderId: Long): ApiResult<Any>
    suspend fun rejectServiceOrder(serviceOrderId: Long, reason: String): ApiResult<Any>
    suspend fun isServiceOrderAvailable(serviceOrderId: Long): Boolean

    /**
     * Sets the period that reminderPeriod reports; both are plain Long values, with the unit left
     * to the implementation.
     */
    suspend fun configureReminder(period: Long)

    val reminderPeriod: Long
}
