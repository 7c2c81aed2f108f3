package app.scheduling.work

import android.content.Context
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.db.insert.MultiTableInsertAdapter
import app.engine.AssignedDayDeleter
import app.engine.MultiTaskHandler
import app.engine.OrderLoader
import app.engine.ScreenBinding
import app.engine.ServiceOrderDeleter
import app.entity.AssignedDayEntity
import app.entity.ServiceOrderEntity
import app.main.DataSourceProviderImpl
import app.process.util.ProcessQueryHelper
import app.scheduling.AppContext
import app.scheduling.mapper.toServiceOrder
import com.dormeren.smartms.scheduling.service.ReminderManager
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource
import com.dormeren.smartms.schedulingcore.data.remote.apiclient.ApiClient
import com.dormeren.smartms.schedulingcore.data.remote.apiclient.ApiInterface
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import si.ProcessEvent

/**
 * Local store of the service orders: the service_order table of the SchedulingDatabase, read
 * through OrderLoader and written through the database's service order DAO (the ScreenBinding that
 * holds the database and its prepared statements).
 */
class ServiceOrderRepository @JvmOverloads constructor(
    private val dataSourceProvider: DataSourceProviderImpl,
    context: Context = AppContext.getAppContext(),
) {

    constructor(context: Context) : this(DataSourceProviderImpl.getInstance(), context)

    constructor() : this(AppContext.getAppContext())

    private val database: SchedulingDatabase = SchedulingDatabase.getInstance(context)

    /** The service order DAO: target is the database, the other fields its prepared statements. */
    @JvmField
    val serviceOrderDao: ScreenBinding = database.notificationDao()

    /** The assigned day DAO: value is the database (the Impl hands it out as serviceOrderDao()). */
    @JvmField
    val assignedDayDao: MultiTaskHandler = database.serviceOrderDao()

    /** The notification rows: unread count, list, deletion and read mark (SchedulingApiImpl). */
    @JvmField
    val assignmentDao: AssignmentDao = AssignmentDao(database)

    /**
     * The remote source of the orders, authorized with a fresh token, as a SUCCESS result; an
     * ERROR result when no token is had or the server refuses it.
     */
    suspend fun getDataSource(): ActionResult<Any?> {
        val dataSource = dataSourceProvider.authorizeDataSource(
            { dataSourceProvider.retrieveToken() },
            { token: String -> dataSourceProvider.authorizeToken(token) },
            { token: String -> ApiClient.getAuthorizedService(token)?.let { service: ApiInterface -> AuthorizedRemoteDataSource(service) } },
        )
        return if (dataSource != null) ActionResult(ResultStatus.SUCCESS, dataSource, null)
        else ActionResult.error(message = "Cannot create data source")
    }

    /** The order with this process UUID, or null (read off the main thread, as every step below). */
    suspend fun findByProcessUuid(processUuid: String): ServiceOrderEntity? = withContext(Dispatchers.IO) {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM service_order WHERE processUUID = ?", 1)
        query.bindString(1, processUuid)
        OrderLoader(serviceOrderDao, query, OrderLoader.MODE_FIRST).call() as ServiceOrderEntity?
    }

    /** The order with this local id, or null. */
    fun findById(id: Long): ServiceOrderEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM service_order WHERE id = ?", 1)
        query.bindLong(1, id)
        return OrderLoader(serviceOrderDao, query, OrderLoader.MODE_FIRST).call() as ServiceOrderEntity?
    }

    /** The first order whose scheduled start comes after the given time, or null (ReminderManager). */
    fun getNextServiceOrder(after: Long): ServiceOrderEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM service_order WHERE scheduled_start > ? ORDER BY scheduled_start ASC LIMIT 1", 1)
        query.bindLong(1, after)
        return OrderLoader(serviceOrderDao, query, OrderLoader.MODE_FIRST).call() as ServiceOrderEntity?
    }

    /** The order with this server id, or null. */
    fun findByServerId(serverId: Long): ServiceOrderEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM service_order WHERE server_id = ?", 1)
        query.bindLong(1, serverId)
        return OrderLoader(serviceOrderDao, query, OrderLoader.MODE_FIRST).call() as ServiceOrderEntity?
    }

    /**
     * The orders whose customer name, as "title first last" or "title last first", contains the
     * text, by scheduled start.
     */
    @Suppress("UNCHECKED_CAST")
    fun getServiceOrdersBySearch(search: String?): List<ServiceOrderEntity> =
        OrderLoader(serviceOrderDao, searchQuery(search), OrderLoader.MODE_ALL).call() as List<ServiceOrderEntity>

    /** The same search, read again whenever service_order changes. */
    @Suppress("UNCHECKED_CAST")
    fun getServiceOrdersBySearchFlow(search: String?): Flow<List<ServiceOrderEntity>> =
        CoroutinesRoom.createFlow(database, false, arrayOf("service_order"),
            OrderLoader(serviceOrderDao, searchQuery(search), OrderLoader.MODE_ALL)).map { it as List<ServiceOrderEntity> }

    private fun searchQuery(search: String?): RoomSQLiteQuery {
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM service_order WHERE  (customer_title||' '||customer_first_name||' '||customer_last_name LIKE '%'||?||'%' OR customer_title||' '||customer_last_name||' '||customer_first_name LIKE '%'||?||'%') order by scheduled_start",
            2)
        for (i in 1..2) if (search == null) query.bindNull(i) else query.bindString(i, search)
        return query
    }

    /** Stores the order; a row with the same server id is replaced. */
    fun insertServiceOrder(context: Context, serviceOrder: ServiceOrderEntity) {
        database.runInTransaction {
            (serviceOrderDao.serviceOrderDao as MultiTableInsertAdapter).insert(serviceOrder)
        }
    }

    /** Stores a fetched order; a stored copy keeps its local id and is overwritten with the model. */
    fun saveServiceOrder(context: Context, serviceOrderModel: ServiceOrderModel) {
        val stored = findByServerId(serviceOrderModel.id)
        val serviceOrder = if (stored != null) serviceOrderModel.toEntity(stored) else serviceOrderModel.toEntity()
        insertServiceOrder(context, serviceOrder)
        // A newly received order may be due before the reminder already set; a period of 0 means no reminders.
        val period = ProcessQueryHelper.store?.fetchLong("service_order_reminder_period", 0L) ?: 0L
        if (stored == null && period > 0) ReminderManager.handleNewServiceOrderReceived(context, serviceOrder.toServiceOrder(), period)
    }

    /**
     * Stores the orders fetched for the day from startTime: the day's local orders the server no
     * longer lists are dropped, the others are written.
     */
    fun saveServiceOrders(context: Context, startTime: Long, serviceOrderModels: List<ServiceOrderModel>) {
        database.runInTransaction {
            ServiceOrderDeleter(serviceOrderDao, ArrayList(serviceOrderModels.map { it.id }), startTime).call()
            serviceOrderModels.forEach { saveServiceOrder(context, it) }
        }
    }

    /**
     * The assigned days of start..end as a flow: loading, the stored days, then (once the server's
     * days are stored) the stored days again; an error result when the server cannot be reached.
     */
    @Suppress("UNCHECKED_CAST")
    fun getAssignedDaysAsFlow(start: Long, end: Long): Flow<ActionResult<Any?>> = flow {
        performGetOperation(
            { AssignedDayQuery(this@ServiceOrderRepository, start, end, 0)() as Flow<List<Any>> },
            { getDataSource() },
            { dataSource -> AssignedDaysCoroutine(start, end)(dataSource as AuthorizedRemoteDataSource) },
            { assignedDays -> saveAssignedDays(start, end, assignedDaysOf(assignedDays)) }
        )
    }

    /** The assigned days of start..end read once, after the server's days are stored when reachable. */
    suspend fun getAssignedDays(start: Long, end: Long): ActionResult<Any?> =
        CombinedSyncCoroutine(this, start, end)()

    /** The orders of the day from startTime read once, after the server's orders are stored when reachable. */
    suspend fun getServiceOrders(startTime: Long, context: Context): ActionResult<Any?> =
        ServiceOrdersRefresh(startTime, context, this)()

    /** The orders of the day from startTime as a flow, in the order of getAssignedDaysAsFlow. */
    @Suppress("UNCHECKED_CAST")
    fun getServiceOrdersAsFlow(startTime: Long, context: Context): Flow<ActionResult<Any?>> = flow {
        performGetOperation(
            { ServiceOrderQuery(this@ServiceOrderRepository, startTime, 1)() as Flow<List<Any>> },
            { getDataSource() },
            { dataSource -> ServiceOrdersCoroutine(1, startTime)(dataSource as AuthorizedRemoteDataSource) },
            { serviceOrders -> ServiceOrderListSaver(startTime, context, this@ServiceOrderRepository)(serviceOrders as List<ServiceOrderModel>) }
        )
    }

    /**
     * The server's order dates (api/team_members/order_dates: each team member's list of the days, as
     * times, that hold an order of his) as saveAssignedDays takes them: each listed day assigned.
     */
    fun assignedDaysOf(serverDays: Any): Map<Long, Boolean> =
        (serverDays as Map<*, *>).values.flatMap { it as List<*> }.associate { (it as Number).toLong() to true }

    /**
     * Stores the assigned days fetched for the start..end range: each day given as assigned is
     * written (insert or replace), and the range's other stored days are deleted.
     */
    fun saveAssignedDays(start: Long, end: Long, assignedDays: Map<Long, Boolean>) {
        val days = HashSet<Long>()
        database.runInTransaction {
            for ((day, assigned) in assignedDays) {
                if (assigned) {
                    days.add(day)
                    (assignedDayDao.key as MultiTableInsertAdapter).insert(AssignedDayEntity(day))
                }
            }
            AssignedDayDeleter(assignedDayDao, days, start, end).call()
        }
    }

    /** The insert replaces on conflict, so an update writes the whole row again. */
    fun updateServiceOrder(context: Context, serviceOrder: ServiceOrderEntity) =
        insertServiceOrder(context, serviceOrder)

    /**
     * Drops the order from the local store (its callers use it when the order is gone or was
     * rejected); withNotifications also drops the notifications about it.
     */
    suspend fun upsertServiceOrder(serviceOrder: ServiceOrderEntity, withNotifications: Boolean): Unit = withContext(Dispatchers.IO) {
        deleteServiceOrder(serviceOrder.serverId)
        if (withNotifications) {
            execute("DELETE FROM notification WHERE service_order = ?", serviceOrder.serverId)
        }
    }

    /**
     * The server's current order for the process (GET api/service_orders by externalProcessUuid),
     * as an entity that keeps the local id of a stored copy; null when the server cannot be
     * reached or has no order for it. Nothing is stored here.
     */
    suspend fun getRemoteServiceOrderByProcessUUID(context: Context, processUUID: String): ServiceOrderEntity? {
        val dataSource = getDataSource().data as AuthorizedRemoteDataSource? ?: return null
        val result = dataSource.getServiceOrderByProcessUUID(processUUID)
        if (result.status != ResultStatus.SUCCESS) return null
        val model = result.data ?: return null
        val stored = findByServerId(model.id)
        return if (stored != null) model.toEntity(stored) else model.toEntity()
    }

    /**
     * Reads the order again from the server (GET api/service_orders/{id}) and stores it; the local
     * copy stays as it is when the server cannot be reached.
     */
    suspend fun syncServiceOrderByServerId(context: Context, id: Long) {
        val dataSource = getDataSource().data as AuthorizedRemoteDataSource? ?: return
        val result = dataSource.updateServiceOrder(id)
        if (result.status != ResultStatus.SUCCESS) return
        val model = result.data as ServiceOrderModel? ?: return
        saveServiceOrder(context, model)
    }

    /**
     * Stores a process event of an order (created 1, updated 2, canceled 4...) as an unread row of
     * the notification table, the action being the event type; the event carries no service name.
     */
    suspend fun insertProcessEvent(event: ProcessEvent): Long = withContext(Dispatchers.IO) {
        database.assertNotSuspendingTransaction()
        val statement = database.compileStatement(
            "INSERT INTO notification (timestamp, service_order, service_name, process_uuid, action, read) VALUES (?, ?, ?, ?, ?, 0)"
        )
        statement.bindLong(1, event.timestamp)
        statement.bindLong(2, event.serviceOrderId)
        statement.bindNull(3)
        val processUuid = event.processUuid
        if (processUuid == null) statement.bindNull(4) else statement.bindString(4, processUuid)
        statement.bindLong(5, event.eventType.toLong())
        database.beginTransaction()
        try {
            val rowId = statement.executeInsert()
            database.setTransactionSuccessful()
            rowId
        } finally {
            database.endTransaction()
            statement.close()
        }
    }

    fun deleteServiceOrder(serverId: Long): Int =
        execute("DELETE FROM service_order WHERE server_id = ?", serverId)

    /** Accepted ("Confirmed"), stamped now. */
    suspend fun acceptOrder(serverId: Long): Int = withContext(Dispatchers.IO) { CountSyncedSuspend.run(this@ServiceOrderRepository, serverId, 0) as Int }

    /** Started ("In progress"), stamped now. */
    suspend fun startOrder(serverId: Long): Int = withContext(Dispatchers.IO) { CountSyncedSuspend.run(this@ServiceOrderRepository, serverId, 1) as Int }

    /** Finished ("Done"), stamped now. */
    suspend fun finishOrder(serverId: Long): Int = withContext(Dispatchers.IO) { CountSyncedSuspend.run(this@ServiceOrderRepository, serverId, 2) as Int }

    fun completeOrder(serverId: Long): Int = CompletedStatusSuspend.run(this, serverId) as Int

    /** Runs one write statement in a transaction; the values are bound in order. */
    private fun execute(sql: String, vararg args: Any): Int {
        database.assertNotSuspendingTransaction()
        val statement = database.compileStatement(sql)
        args.forEachIndexed { i, value ->
            if (value is String) statement.bindString(i + 1, value) else statement.bindLong(i + 1, (value as Number).toLong())
        }
        database.beginTransaction()
        try {
            val count = statement.executeUpdateDelete()
            database.setTransactionSuccessful()
            return count
        } finally {
            database.endTransaction()
            statement.close()
        }
    }
}
