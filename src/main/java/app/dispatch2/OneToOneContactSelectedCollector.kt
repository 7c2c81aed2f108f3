package app.dispatch2

import android.util.Pair
import app.voip5.BaseVoipActivity
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each resolved (session identifier, contact) pair of a one-to-one call to the activity's
 * onContactSelected. (Kind 23 of UiStateCollector.)
 */
class OneToOneContactSelectedCollector(@JvmField val target: BaseVoipActivity) : FlowCollector<android.util.Pair<*, *>> {

    override suspend fun emit(value: android.util.Pair<*, *>) {
        // The pair holds the session identifier first and the selected contact second.
        val pair = value
        val sessionId = pair.first as String
        val contact = pair.second as STWSingleContact
        target.onContactSelected(contact, sessionId)
    }
}
