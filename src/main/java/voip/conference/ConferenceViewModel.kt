/*
 * Conference view model that passes invitations to its ConferenceInteractor and adds a localized
 * starting-call status label.
 */
package voip.conference

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import app.db.coroutine.ConferenceInteractor
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import voip.viewmodel.BaseVoipGroupViewModel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class ConferenceViewModel(private val interactor: ConferenceInteractor) : BaseVoipGroupViewModel(interactor) {
    override fun inviteNewParticipants(
        context: Context,
        participantsIds: ArrayList<STWContact>?,
        participantsNames: ArrayList<String>?,
        isAdhoc: Boolean
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ConferenceViewModel", "inviteNewParticipants"),
            "VOIP",
            "invite participants in Audio Conf session"
        )
        val callStatusLabel = context.getString(R.string.callStatus_startingCall)
        // Null id or name lists become empty ArrayLists, so the interactor always receives
        // non-null lists. The two lists are passed through without any check that their sizes
        // match.
        interactor.inviteParticipants(context, participantsIds ?: ArrayList(), participantsNames ?: ArrayList(), callStatusLabel, isAdhoc)
    }
}
