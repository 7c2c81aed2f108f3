/*
 * Holds the operational status state behind a LiveData and keeps it current.
 * initOperationalStatusButton must run first: on its first call it creates the state, loads the
 * user's current status and whether statuses are allowed, and subscribes to three account event
 * types. Events are passed to the event handler, which updates the shared state and publishes it
 * again. The subscription is registered as a disposable of the view model. The other public
 * methods load the allowed statuses for a callback or publish the current state again.
 */
package app.dispatch3

import android.content.Context
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import contact.status.OperationalStatusState
import voip.viewmodel.DisposableViewModel
import kotlinx.coroutines.launch

class OperationalStatusViewModel : DisposableViewModel() {
    internal val operationalStatusLiveData = MutableLiveData<OperationalStatusState>()
    val operationalStatus: LiveData<OperationalStatusState> = operationalStatusLiveData
    /**
     * Null until initOperationalStatusButton runs; the event handler changes this same object in
     * place before posting it.
     */
    internal var state: OperationalStatusState? = null
    private lateinit var subscription: Disposable

    fun initOperationalStatusButton(appContext: Context) {
        // The null check makes repeat calls do nothing while the state is set, so they do not
        // subscribe again.
        if (state == null) {
            state = OperationalStatusState(null, null, null, null).apply {
                operationalStatus = null
                isAllowed = null
                onFilterOptionUpdated = null
                event = null
            }

            val eventTypes = arrayOf<Class<out STWEvent>>(
                AccountEvents.OperationalStatusUpdated::class.java,
                AccountEvents.OperationStatusAvailability::class.java,
                AccountEvents.OperationalStatusListChanged::class.java
            )

            fun initUI() {
                viewModelScope.launch {
                    // Runs on viewModelScope's main dispatcher; the status is null when no user
                    // phone is found.
                    val operationalStatusRes = fetchOperationalStatus(appContext)
                    val isAllowedRes = STWAccountManagerKt.isOperationalStatusAllowed()
                    state?.isAllowed = isAllowedRes
                    state?.operationalStatus = operationalStatusRes
                    operationalStatusLiveData.value = state!!

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("OperationalStatusViewModel", "initOperationalStatusButton"),
                        "OPERATIONAL_STATUS",
                        "init operational status button UI and subscribe on events"
                    )
                }
            }

            initUI()
            // Each event is handled in its own coroutine on viewModelScope, which is cancelled
            // when the view model is cleared.
            subscription = STWAccountManagerKt.subscribeFor(eventTypes) { event ->
                viewModelScope.launch {
                    handleOperationalStatusEvent(event, appContext)
                }
            }

            addDisposable(subscription)
        }

    }


    /** Loads the statuses the user may pick and hands them to [action] on the main thread. */
    fun loadAllowedOperationalStatus(action: (List<STWOperationalStatus>) -> Unit) {
        viewModelScope.launch {
            loadAllowedOperationalStatusList(action)
        }
    }

    /** Publishes the current state again to the observers of [operationalStatus]. */
    fun loadCurrentOperationalStatus(owner: LifecycleOwner) {
        // Uses the owner's lifecycle scope, so the publish is dropped if the owner is already
        // destroyed.
        owner.lifecycleScope.launch {
            // Nothing is published while the state is null, so observers keep the last value.
            state?.let { operationalStatusLiveData.value = it }
        }
    }

    /**
     * Returns null when no user phone is found; otherwise the status is looked up by the phone's
     * operational status server id.
     */
    private suspend fun fetchOperationalStatus(appContext: Context): STWOperationalStatus? {
        return STWContactApi.getSuspendUserPhone(appContext)?.let {
            STWContactApi.getOperationalStatusByServerId(it.operationalStatus)
        }
    }
}
