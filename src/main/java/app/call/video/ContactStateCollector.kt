package app.call.video

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * Collects the video call's contactState (the other party's number and contact) for a view that
 * is a BaseContact (BaseVideoCallActivity.onCreate): once the number is known each pair goes to
 * onContactSelected, the number standing for the name while no contact is found.
 */
class ContactStateCollector(private val activity: BaseVideoCallActivity) : suspend (Pair<String?, STWSingleContact?>) -> Unit {
    override suspend fun invoke(party: Pair<String?, STWSingleContact?>) {
        val number = party.first ?: return
        activity.onContactSelected(party.second, number)
    }
}
