package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the contact list's connectionState on the account connection state, as MainScreenViewModel
 * keeps its connectionStatus: seeded with the current state, then updated on each
 * "account.connection.state.changed" event until the view model is cleared.
 */
class ForegroundTracker(private val viewModel: ContactListViewModel3) : suspend (CoroutineScope) -> Unit {

    /** The view model passes a second (completion) argument, which a launched block does not take. */
    constructor(viewModel: ContactListViewModel3, completion: Any?) : this(viewModel)

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel._connectionState.value = STWAccountManagerKt.getAccountConnectionState()
        viewModel.addDisposable(
            STWAccountManagerKt.subscribeFor(
                arrayOf("account.connection.state.changed"),
                STWEventListener<STWEvent> { event ->
                    viewModel._connectionState.value = (event as AccountEvents.ConnectionStateChanged).connectionState
                }
            )
        )
    }
}
