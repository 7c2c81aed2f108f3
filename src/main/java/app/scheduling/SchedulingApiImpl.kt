/*
 * Exposes the scheduling API by wrapping a ServiceOrderRepository: reads come back as results
 * tagged with ResultStatus, and each is converted into an ApiResult, with entities mapped to
 * domain models. Service order actions hand this instance and the order id to separate helpers,
 * each run on Dispatchers.IO. Notification reads go through the repository's assignmentDao.
 * Subscriptions are stored in EventDispatcher.listeners. The reminder period lives in
 * ProcessQueryHelper.store. Any path that reaches AppContext.getAppContext() fails until the app
 * context has been assigned.
 */
@file:Suppress("UNCHECKED_CAST")

package app.scheduling

import app.entity.ServiceOrderEntity
import app.entity.AssignedDayEntity
import com.dormeren.smartms.scheduling.service.ReminderManager
import app.events.EventDispatcher
import app.process.util.ProcessQueryHelper
import app.scheduling.mapper.toServiceOrder
import app.scheduling.work.ResultStatus
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.domain.api.STWSchedulingApi
import com.dormeren.smartms.schedulingcore.domain.api.model.AssignedDay
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import com.dormeren.smartms.schedulingcore.logger.Logger
import com.dormeren.smartms.schedulingcore.service.events.EventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import utils.EmergencyCallUtils

private const val TAG = "SchedulingApi"

/**
 * The repository is the source for every read; its assignmentDao backs the notification calls.
 */
class SchedulingApiImpl(
    val repository: ServiceOrderRepository,
) : STWSchedulingApi {

    override fun getAssignedDaysAsFlow(start: Long, end: Long): Flow<ApiResult<List<AssignedDay>>> {
        Logger.info(TAG, "getAssignedDaysAsFlow")
        // flowOn affects only the upstream repository flow, so the status mapping below runs in
        // whatever context the collector uses.
        return repository.getAssignedDaysAsFlow(start, end)
            .flowOn(Dispatchers.IO)
            .map { result ->
                when (result.status) {
                    // The unchecked casts rely on SUCCESS always carrying a non-null list; LOADING
                    // may carry null data, and that becomes ApiResult.loading(null).
                    ResultStatus.SUCCESS -> ApiResult.success((result.data as List<AssignedDayEntity>).map { AssignedDay(it.previousDay, it.currentDay) })
                    // The !! means an ERROR result without a message throws NullPointerException
                    // instead of producing an ApiResult.
                    ResultStatus.ERROR -> ApiResult.error(result.message!!)
                    ResultStatus.LOADING -> ApiResult.loading((result.data as List<AssignedDayEntity>?)?.map { AssignedDay(it.previousDay, it.currentDay) })
                }
            }
    }

    /**
     * This is the one-shot form of the flow mapping above; it also logs errors and stays on the
     * caller's dispatcher.
     */
    override suspend fun getAssignedDays(start: Long, end: Long): ApiResult<List<AssignedDay>> {
        return repository.getAssignedDays(start, end).run {
            when (status) {
                ResultStatus.SUCCESS -> ApiResult.success((data as List<AssignedDayEntity>).map { AssignedDay(it.previousDay, it.currentDay) })
                ResultStatus.ERROR -> {
                    Logger.warning(TAG, "getAssignedDays: Error= $message")
                    ApiResult.error(message!!)
                }
                ResultStatus.LOADING -> ApiResult.loading(
                    (data as List<AssignedDayEntity>?)?.map {
                        AssignedDay(
                            it.previousDay,
                            it.currentDay
                        )
                    }
                )
            }
        }
    }

    override suspend fun getServiceOrderById(id: Long): ServiceOrder? {
        // This returns null when no entity exists for the id.
        return withContext(Dispatchers.IO) { repository.findById(id)?.toServiceOrder() }
    }

    override suspend fun isServiceOrderAvailable(id: Long): Boolean {
        // The result is true only if the entity exists, its processUUID is non-empty and
        // isProcessActive reports true; for example, an empty processUUID gives false without
        // calling isProcessActive or touching AppContext.
        return withContext(Dispatchers.IO) { repository.findById(id)?.processUUID?.takeIf { it.isNotEmpty() }?.let { EmergencyCallUtils.isProcessActive(AppContext.getAppContext(), it) } == true }
    }

    /**
     * This delegates to acceptOrder, passing this instance so the helper can reach the repository.
     */
    override suspend fun startServiceOrder(id: Long) =
        withContext(Dispatchers.IO) { acceptOrder(this@SchedulingApiImpl, id) }

    override suspend fun acceptServiceOrder(id: Long) =
        withContext(Dispatchers.IO) { AcceptServiceOrderCoroutine(this@SchedulingApiImpl, id).execute() }

    override suspend fun rejectServiceOrder(id: Long, reason: String) =
        withContext(Dispatchers.IO) { rejectOrder(this@SchedulingApiImpl, id, reason) }

    /**
     * The lambda object is built and then invoked with the CoroutineScope that withContext
     * provides.
     */
    override suspend fun finishServiceOrder(id: Long) =
        withContext(Dispatchers.IO) { FinishServiceOrderLambda(this@SchedulingApiImpl, id)(this) }

    override suspend fun completeServiceOrder(id: Long) =
        withContext(Dispatchers.IO) { CompleteServiceOrderLambda(this@SchedulingApiImpl, id)(this) }

    override suspend fun searchServiceOrdersBy(searchString: String): List<ServiceOrder> {
        // This runs on the caller's dispatcher, unlike the flow variant below.
        return repository.getServiceOrdersBySearch(searchString).map { it.toServiceOrder() }
    }

    override fun searchServiceOrdersAsFlowBy(keyword: String): Flow<List<ServiceOrder>> {
        return repository.getServiceOrdersBySearchFlow(keyword)
            .flowOn(Dispatchers.IO)
            .map { list -> list.map { i -> i.toServiceOrder() } }
    }

    /**
     * AppContext.getAppContext() throws if the context has not been assigned first.
     */
    override suspend fun getServiceOrders(sinceMs: Long): ApiResult<List<ServiceOrder>> {
        val context = AppContext.getAppContext()
        return repository.getServiceOrders(sinceMs, context).run {
            // The data is cast to List<*>? only to count it, so null data logs 0 items.
            Logger.info(TAG, "getServiceOrders: Status= $status, Data= ${(data as List<*>?)?.size ?: 0} items")
            when (status) {
                ResultStatus.SUCCESS -> ApiResult.success((data as List<ServiceOrderEntity>).map { i -> i.toServiceOrder() })
                ResultStatus.ERROR -> {
                    Logger.warning(TAG, "getServiceOrders: Error= $message")
                    ApiResult.error(message!!)
                }
                ResultStatus.LOADING -> ApiResult.loading((data as List<ServiceOrderEntity>?)?.map { it.toServiceOrder() })
            }
        }
    }

    override fun getServiceOrdersAsFlow(sinceMs: Long): Flow<ApiResult<List<ServiceOrder>>> {
        // The context is fetched when the flow is built, not when it is collected, so an unset
        // AppContext throws at call time.
        val context = AppContext.getAppContext()
        return repository.getServiceOrdersAsFlow(sinceMs, context)
            .flowOn(Dispatchers.IO)
            .map { result ->
                when (result.status) {
                    ResultStatus.SUCCESS -> ApiResult.success((result.data as List<ServiceOrderEntity>).map { it.toServiceOrder() })
                    ResultStatus.ERROR -> ApiResult.error(result.message!!)
                    ResultStatus.LOADING -> ApiResult.loading((result.data as List<ServiceOrderEntity>?)?.map { it.toServiceOrder() })
                }
            }
    }

    override fun subscribeForNotifications(events: Array<String>, listener: EventListener) {
        // The map is keyed by the listener, so subscribing the same listener again replaces its
        // event array rather than adding to it.
        EventDispatcher.listeners[listener] = events
    }

    /**
     * This passes the DAO's count flow through unchanged; it may emit null.
     */
    override val unreadNotificationsCount: Flow<Int?>
        get() = repository.assignmentDao
            .notificationCountFlow

    /**
     * Here flowOn comes after map, so the entity-to-SONotification mapping also runs on
     * Dispatchers.IO.
     */
    override fun getNotificationsAsFlow(): Flow<List<SONotification>> = repository.assignmentDao
        .notificationsFlow
        .map { list ->
            list.map { SONotification(it.id, it.timestamp, it.serviceOrder, it.serviceName, it.action, it.read) }
        }
        .flowOn(Dispatchers.IO)

    override suspend fun getNotifications(): List<SONotification> {
        // This runs in the caller's context, with no dispatcher switch.
        return repository.assignmentDao.getNotifications().map {
            SONotification(it.id, it.timestamp, it.serviceOrder, it.serviceName, it.action, it.read)
        }
    }

    override suspend fun deleteNotifications(notificationList: List<SONotification>) {
        // Only the ids of the passed notifications are used; their other fields are ignored.
        withContext(Dispatchers.IO) { repository.assignmentDao.deleteNotifications(notificationList.map { it.id }) }
    }

    override suspend fun markNotificationRead(notificationId: Long) {
        // Runs on Dispatchers.IO, as deleteNotifications does (the store refuses the main thread).
        withContext(Dispatchers.IO) { repository.assignmentDao.markNotificationRead(notificationId) }
    }

    override suspend fun configureReminder(after: Long) {
        // When store is null the period is silently not saved, yet the reminder below is still
        // reconfigured.
        ProcessQueryHelper.store?.persistLong("service_order_reminder_period", after)
        ReminderManager.configureNextServiceOrderReminder(AppContext.getAppContext())
    }

    /**
     * This yields 0 both when the store is null and when the key was never written.
     */
    override val reminderPeriod: Long get() = ProcessQueryHelper.store?.fetchLong("service_order_reminder_period", 0L) ?: 0L
}
