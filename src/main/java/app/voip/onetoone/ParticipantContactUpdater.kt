package app.voip.onetoone

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn

/**
 * Refreshes the cached participant contact for an [identifier] if it changed,
 * then collects the device-contact flow into the repository.
 *
 * @property identifier participant phone number identifier.
 * @property owner repository owning the contact-flow state.
 * @property context application context used for contact lookup.
 */
internal class ParticipantContactUpdater(
    private val identifier: String,
    private val owner: OneToOneCallRepository,
    private val context: Context,
) {
    suspend fun update() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("OneToOneRepositoryImpl", "updateParticipantContactFlow"),
            "VOIP",
            "identifier: $identifier, _mutableParticipantContact: ${owner.cachedContact.value.first}"
        )

        // Skips the lookup when this identifier is already cached or being loaded, so repeated
        // events do not start duplicate collections.
        if (identifier != owner.cachedContact.value.first) {
            // Mark the updating of contact as started
            owner.cachedContact.value = Pair.create(identifier, null)

            // A null flow from the lookup leaves the cache as (identifier, null). The collect
            // suspends until the flow ends, so this call can run for a long time.
            STWContactApi.getContactByInternationalPhoneNumberAsFlow(context, identifier)
                ?.filterNotNull()
                ?.flowOn(Dispatchers.IO)
                ?.collect { contact -> owner.cachedContact.value = Pair.create(identifier, contact) }
        }
    }
}
