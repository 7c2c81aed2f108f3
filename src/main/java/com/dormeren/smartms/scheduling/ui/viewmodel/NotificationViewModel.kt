/*
 * Gives the UI the scheduling notifications from the SDK's API, read as a flow turned into
 * LiveData. Deletions run in viewModelScope against the same API and call back when the delete
 * returns.
 */
package com.dormeren.smartms.scheduling.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.schedulingcore.domain.api.STWSchedulingApi
import com.dormeren.smartms.schedulingcore.domain.api.SchedulingSDK
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import kotlinx.coroutines.launch

class NotificationViewModel(application: Application) : AndroidViewModel(application) {

    private var _schedulingApi: STWSchedulingApi = SchedulingSDK.getApi()

    /**
     * onSuccess runs in viewModelScope after deleteNotifications returns. If that call throws, or
     * the scope is cancelled when the ViewModel is cleared, onSuccess is not called.
     */
    fun deleteNotificationList(list: List<SONotification>, onSuccess: () -> Unit) {
        viewModelScope.launch {
            val n: List<SONotification> = list
            _schedulingApi.deleteNotifications(n)
            onSuccess()
        }
    }

    /**
     * Each call wraps the flow in a new LiveData, which collects only while it has active
     * observers.
     */
    fun getNotificationList(): LiveData<List<SONotification>> {
        return _schedulingApi.getNotificationsAsFlow().asLiveData()
    }

}
