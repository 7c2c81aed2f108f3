/*
 * Holds the service-order screen state and actions for the scheduling API. A selected day, a
 * search keyword and a month range each live in a MutableLiveData, and each feeds a switchMap that
 * turns an API flow into LiveData for the UI. Most per-order actions run in viewModelScope and
 * first check that the order's content is available, calling the caller's callback and stopping if
 * it is not. Start/finish and complete results are posted wrapped in Event objects so that each
 * result is consumed once. monthObservable emits only after fetchDaysInPeriod has been called.
 */
package com.dormeren.smartms.scheduling.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.location.filter.LocationFilter
import com.dormeren.smartms.R
import com.dormeren.smartms.scheduling.app.AppConnectionManager
import com.dormeren.smartms.schedulingcore.logger.Logger
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.domain.api.STWSchedulingApi
import com.dormeren.smartms.schedulingcore.domain.api.SchedulingSDK
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServiceOrderViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Fetched once at construction; every observable and action below goes through this instance.
     */
    private var _schedulingApi = SchedulingSDK.getApi()

    private val _dateLiveData: MutableLiveData<Long> = MutableLiveData()
    val dateLiveData: LiveData<Long> = _dateLiveData

    private val searchContentLiveData = MutableLiveData<String>()

    init {
        // Runs the current time through the same LocationFilter.truncateToDay step as
        // setSelectedDate, so the initial date and later selections are normalised alike.
        val date = Calendar.getInstance().apply { LocationFilter.truncateToDay(this) }
        _dateLiveData.value = date.timeInMillis
    }

    /**
     * Each new date value drops the previous flow subscription, so only the latest date's orders
     * reach observers.
     */
    val serviceOrderObservable = dateLiveData.switchMap {
        Logger.info(CLASS_NAME, "getServiceOrdersAsFlow")
        _schedulingApi.getServiceOrdersAsFlow(it).asLiveData()
    }

    val searchServiceOrderObservable =
        searchContentLiveData.switchMap {
            // A null or empty keyword maps to a LiveData holding null, so search("") clears the
            // results instead of leaving the last matches on screen.
            if (it != null && it.isNotEmpty()) {
                _schedulingApi.searchServiceOrdersAsFlowBy(it).asLiveData()
            } else {
                MutableLiveData(null)
            }
        }


    /**
     * Shared by startServiceOrder and finishServiceOrder; each posts a loading Event and then the
     * API result. postValue keeps only the latest pending value, so a quick result can replace the
     * loading Event before observers see it.
     */
    val startStopOperationStatus = MutableLiveData<Event<ApiResult<*>>>()
    val completeOperationStatus = MutableLiveData<Event<ApiResult<*>>>()


    private val mMonthLiveData = MutableLiveData<Pair<Long, Long>>()
    /**
     * Pair.first is the period start and Pair.second is the end, both passed as given to
     * getAssignedDaysAsFlow.
     */
    val monthObservable = mMonthLiveData.switchMap {
        _schedulingApi.getAssignedDaysAsFlow(it.first, it.second).asLiveData()
    }


    fun fetchDaysInPeriod(start: Long, end: Long) {
        mMonthLiveData.value = Pair(start, end)
    }

    fun refreshData() {
        // Re-setting the same value still notifies, and switchMap builds a fresh asLiveData from
        // getServiceOrdersAsFlow, so the list re-subscribes. setValue must run on the main thread.
        _dateLiveData.value = dateLiveData.value
    }

    fun search(keyword: String?) {
        searchContentLiveData.value = keyword
    }


    fun setSelectedDate(date: Long) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = date
        // Stores the truncated millis; e.g. any time within one day becomes the same stored value,
        // so repeated picks of that day resolve alike.
        _dateLiveData.value = calendar.apply { LocationFilter.truncateToDay(this) }.timeInMillis
    }

    /**
     * Wraps a one-shot payload for LiveData observers that may be re-delivered the same value, for
     * example after a configuration change.
     */
    open class Event<T>(internal val content: T) {

        /**
         * The first call returns content and flips the flag; later calls return null. peekContent
         * ignores the flag.
         */
        fun getContent() = if (hasBeenHandled) null else {
            hasBeenHandled = true
            content
        }

        fun peekContent() = content

        private var hasBeenHandled = false
    }

    /**
     * Posts Event(0) on SUCCESS or Event(R.string.general_error) on ERROR; any other status posts
     * nothing.
     */
    val acceptSOOperationStatus = MutableLiveData<Event<Int>>()

    fun startServiceOrder(item: ServiceOrder, serviceNotAvailable: (() -> Unit)? = null) {
        viewModelScope.launch {
            // The availability check suspends; when it fails, no status is posted and only the
            // optional callback runs.
            if (!_schedulingApi.isServiceOrderAvailable(item.id)) {
                Logger.warning(CLASS_NAME, "startServiceOrder: Service order content not available")
                serviceNotAvailable?.invoke()
                return@launch
            }
            startStopOperationStatus.postValue(Event(ApiResult.loading<Any>()))
            val result = _schedulingApi.startServiceOrder(item.id)
            startStopOperationStatus.postValue(Event(result))
        }
    }

    fun finishServiceOrder(item: ServiceOrder, serviceNotAvailable: (() -> Unit)? = null) {
        viewModelScope.launch {
            if (!_schedulingApi.isServiceOrderAvailable(item.id)) {
                Logger.warning(
                    CLASS_NAME,
                    "finishServiceOrder: Service order content not available"
                )
                serviceNotAvailable?.invoke()
                return@launch
            }
            startStopOperationStatus.postValue(Event(ApiResult.loading<Any>()))
            val result = _schedulingApi.finishServiceOrder(item.id)
            startStopOperationStatus.postValue(Event(result))
        }
    }

    fun completeServiceOrder(item: ServiceOrder, serviceNotAvailable: (() -> Unit)? = null) {
        viewModelScope.launch {
            if (!_schedulingApi.isServiceOrderAvailable(item.id)) {
                Logger.warning(
                    CLASS_NAME,
                    "completeServiceOrder: Service order content not available"
                )
                serviceNotAvailable?.invoke()
                return@launch
            }
            // Uses its own LiveData, so observers of start/finish results are not triggered by
            // completion.
            completeOperationStatus.postValue(Event(ApiResult.loading<Any>()))
            val result = _schedulingApi.completeServiceOrder(item.id)
            completeOperationStatus.postValue(Event(result))
        }
    }

    fun acceptServiceOrder(item: ServiceOrder, serviceNotAvailable: (() -> Unit)? = null) {
        viewModelScope.launch {
            if (!_schedulingApi.isServiceOrderAvailable(item.id)) {
                Logger.warning(
                    CLASS_NAME,
                    "acceptServiceOrder: Service order content not available"
                )
                serviceNotAvailable?.invoke()
                return@launch
            }
            val result = _schedulingApi.acceptServiceOrder(item.id)
            if (ApiResult.Status.SUCCESS == result.status) {
                acceptSOOperationStatus.postValue(Event(0))
            } else if (ApiResult.Status.ERROR == result.status) {
                acceptSOOperationStatus.postValue(Event(R.string.general_error))
            }
        }
    }

    /**
     * Unlike the other order actions, this takes a raw id and skips the availability check. Only
     * SUCCESS or ERROR invoke a callback; the error callback receives result.message.
     */
    fun rejectServiceOrder(
        serviceOrderId: Long,
        rejectionReason: String,
        onSuccess: (() -> Unit)? = null,
        onError: ((errorMessage: String?) -> Unit)? = null
    ) {
        viewModelScope.launch {
            val result = _schedulingApi.rejectServiceOrder(serviceOrderId, rejectionReason)
            if (result.status == ApiResult.Status.SUCCESS) {
                onSuccess?.invoke()
            } else if (result.status == ApiResult.Status.ERROR) {
                onError?.invoke(result.message)
            }
        }
    }

    fun chatWithDispatcher(
        context: Context,
        item: ServiceOrder,
        onFail: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            if (!_schedulingApi.isServiceOrderAvailable(item.id)) {
                Logger.warning(
                    CLASS_NAME,
                    "chatWithDispatcher: Service order content not available"
                )
                onFail?.invoke()
                return@launch
            }
            // The conversation is opened on the main dispatcher; a null dispatcherMSISDN opens
            // nothing and calls no callback.
            withContext(Dispatchers.Main) {
                item.dispatcherMSISDN?.let { AppConnectionManager.openConversation(context, it) }
            }
        }
    }

    fun callDispatcher(
        context: Context,
        dispatcherMSISDN: String
    ) {
        // Runs synchronously with no availability check.
        AppConnectionManager.startCall(context, dispatcherMSISDN)
    }

    fun openServiceOrderContent(
        context: Context,
        serviceOrderId: Long,
        onFail: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            if (!_schedulingApi.isServiceOrderAvailable(serviceOrderId)) {
                Logger.warning(
                    CLASS_NAME,
                    "openServiceOrderContent: Service order content not available"
                )
                onFail?.invoke()
                return@launch
            }
            // A missing order or a null processUUID skips opening the process, but the
            // notification is still marked read.
            val serviceOrder = _schedulingApi.getServiceOrderById(serviceOrderId)
            serviceOrder?.processUUID?.let { AppConnectionManager.openProcess(context, it) }
            _schedulingApi.markNotificationRead(serviceOrderId)
        }
    }

    fun startMapActivity(context: Context, address: String, latitude: Float?, longitude: Float?) {
        AppConnectionManager.startMapActivity(context, address, latitude, longitude)
    }

    fun isServiceOrderContentAvailable(
        item: ServiceOrder,
        available: () -> Unit,
        notAvailable: () -> Unit
    ) {
        viewModelScope.launch {
            // Exactly one of the two callbacks runs, after the suspending check returns.
            if (_schedulingApi.isServiceOrderAvailable(item.id)) available() else notAvailable()
        }
    }

    /**
     * A getter, so each access builds a new LiveData; observers should hold one reference rather
     * than re-reading the property.
     */
    val unreadNotificationsCount get() = _schedulingApi.unreadNotificationsCount.asLiveData()

    fun configureServiceOrderReminder(period: Long) {
        viewModelScope.launch {
            // Launched without handling the result; callers get no feedback.
            _schedulingApi.configureReminder(period)
        }
    }


    companion object {
        /**
         * Tag passed to every Logger call in this class.
         */
        private const val CLASS_NAME = "ServiceOrderViewModel"
    }
}
