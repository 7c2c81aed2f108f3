/*
 * Applies an account event to the operational status view model's state and publishes it again.
 * Availability events set whether statuses are allowed, and update events look up the new status
 * by server id. List changes prune the stored contact filter to ids still present, restore the
 * default filter in one case, and refresh the current status. The state then records the event
 * class and is posted to the live data on the main thread.
 */
package app.dispatch3

import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.util.StringUtils
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import preferences.PreferenceHelper

internal suspend fun OperationalStatusViewModel.handleOperationalStatusEvent(
    event: STWEvent,
    appContext: Context
) {
    STWLoggerHelper.LOGGER.d(
        Pair.create("OperationalStatusViewModel", "initOperationalStatusButton"),
        "OPERATIONAL_STATUS",
        "on event handled => $event"
    )
    when (event) {
        is AccountEvents.OperationStatusAvailability -> {
            state?.isAllowed = event.enabled
        }
        is AccountEvents.OperationalStatusUpdated -> {
            state?.operationalStatus = STWContactApi.getOperationalStatusByServerId(event.operationalStatusId.toLong())
        }
        is AccountEvents.OperationalStatusListChanged -> {
            // The filter is one comma-separated string of server ids and is null when nothing is
            // stored.
            val contactsOperationalStatusIds = PreferenceHelper.getInstance(appContext).getString("contact_filter_operational_status", null)
            val serverIds = STWContactApi.getOperationalStatusList().map { status -> status.serverId.toString() }.toSet()

            // Keep only the selected ids that are still in the status list
            val selectedIds = contactsOperationalStatusIds?.split(",")?.toMutableList()

            // retainAll returns true only when at least one id was removed, so the preference is
            // rewritten just then; e.g. a stored "3,7" with server ids {3} becomes "3". With no
            // stored filter the result is null.
            val isUpdated = selectedIds?.retainAll { serverIds.contains(it) }
            if (isUpdated == true) {
                PreferenceHelper.getInstance(appContext).putString("contact_filter_operational_status", selectedIds!!.joinToString(","))
                state?.onFilterOptionUpdated = true
            }

            val defaultOperationalStatusFilter = STWContactApi.getDefaultFilterOperationalStatus()
            // Compared against the value read before pruning, so it re-stores the default only if
            // the old filter already matched it and no id was pruned from it.
            if (isUpdated != true && StringUtils.isEqual(contactsOperationalStatusIds, defaultOperationalStatusFilter)) {
                PreferenceHelper.getInstance(appContext)
                    .putString("contact_filter_operational_status", defaultOperationalStatusFilter)
            }

            // Reloads the current status by its server id so it matches the changed list; it is
            // skipped when no status is set or statuses are not allowed, and a null server id
            // falls back to 0.
            if (state?.operationalStatus != null && STWAccountManagerKt.isOperationalStatusAllowed()) {
                state?.apply {
                    operationalStatus = STWContactApi.getOperationalStatusByServerId(operationalStatus?.serverId ?: 0)
                }
            }
        }
        else -> {
        }
    }
    // The published state carries the type of the event that produced it.
    state?.event = event.javaClass
    // Publish the updated state on the main thread
    viewModelScope.launch(Dispatchers.Main) {
        state?.let { operationalStatusLiveData.value = it }
    }
}
