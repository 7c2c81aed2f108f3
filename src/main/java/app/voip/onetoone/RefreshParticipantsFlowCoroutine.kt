/*
 * Rebuilds participantsFlow from a list of phone numbers. It asks the contact API for a flow of
 * contact lists matching those numbers and collects it. For each emitted list, it publishes one
 * UiParticipant per input number, in input order. If the API returns null, nothing is collected or
 * published.
 */
package app.voip.onetoone

import android.util.Pair
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRadioChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref
import viewholders.UiParticipant

suspend fun GroupCallRepositoryImp.refreshParticipantsFlowCoroutine(
    participants: List<String>
) {

    val participantSnapShotMap = Ref.ObjectRef<ArrayList<UiParticipant>>()
    participantSnapShotMap.element = arrayListOf()

    STWLoggerHelper.LOGGER.d(
        Pair.create("GroupCallRepositoryImp", "refreshParticipantsFlow"),
        "VOIP",
        "contact list will be updated with new list size ${participants.size}, participantMap: $${participantsByNumber}"
    )

    val flow = STWContactApi.getContactListByInternationalPhoneNumbersAsFlow(
        MainApplication.context,
        participants

    )

    // The contact flow runs on the IO dispatcher, and conflation drops intermediate lists when
    // handling lags, so only the latest list is processed. collect suspends until the contact flow
    // completes.
    flow?.conflate()?.flowOn(Dispatchers.IO)?.collect {

        val participantMap: MutableMap<String, STWSingleContact> = HashMap()

        var contact: STWSingleContact
        var contactId: String

        it.forEach {
            contact = it
            // The key is the phone number the contact was looked up by (each contact here carries
            // that one phone), as participants holds numbers; a later duplicate overwrites.
            contactId = (when (it) {
                is STWSubscriber -> it.phone?.internationalNumber
                is STWRadioChannel -> it.phone?.internationalNumber
                is STWExternalContact -> it.phones?.firstOrNull()?.internationalNumber
                else -> null
            }).toString()
            // A contact of another type, or one with no phone, is stored under the text "null",
            // because toString on a null number yields that string.
            participantMap[contactId] = contact
        }

        val newUiParticipantList: ArrayList<UiParticipant> = arrayListOf()

        var uiParticipant: UiParticipant

        participants.forEach {

            // Every input number yields exactly one entry, so the list size always equals
            // participants.size. For example, numbers A and B with only A found give A with a
            // contact and B without one.
            uiParticipant = UiParticipant(it)
            participantMap[it]?.let {
                uiParticipant.contact = it
            }
            newUiParticipantList.add(uiParticipant)
        }
        // Each collected emission replaces the whole list.
        participantsFlow.value = newUiParticipantList
    }
}
