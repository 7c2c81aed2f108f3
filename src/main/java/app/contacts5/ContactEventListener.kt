/*
 * Reacts to event-API events in one of two modes fixed by caseIndex. Mode 0 turns session-stopped
 * and session-on-hold events into UploadEffects on the owning ContactSelectViewModel. Any other
 * mode recomputes the public-visibility flag, empties searchResults and reruns searchDirectory.
 * All state it reads or writes lives in the owner.
 */
package app.contacts5

import android.util.Pair
import app.attachment.upload.UploadEffect
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener

class ContactEventListener(
    private val owner: ContactSelectViewModel,
    private val caseIndex: Int
) : STWEventListener<STWEvent> {
    override fun onEvent(event: STWEvent) {
        when (caseIndex) {
            0 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ContactViewModel", "getSessionState"),
                    "CONTACT",
                    "event type: " + event.type
                )
                // Mode 0 expects every event to be a SessionStateEvents; the session id is read
                // once and shared by both type checks.
                val sessionId = (event as SessionStateEvents).sessionId
                if (event.type == "voip.session.state_stopped") {
                    owner.setEffect(UploadEffect(sessionId, 4))
                }
                if (event.type == "voip.session.state_onhold") {
                    owner.setEffect(UploadEffect(sessionId, 5))
                }
            }

            else -> {
                // Retries until compareAndSet succeeds, recomputing allowed-and-enabled on each
                // pass, so a write by another thread between the read and the set only costs one
                // more pass.
                while (true) {
                    val currentValue = owner.publicVisibility.value
                    if (owner.publicVisibility.compareAndSet(
                            currentValue,
                            STWContactApi.isPublicVisibilityAllowed(MainApplication.context) && STWContactApi.isPublicVisibilityEnabled(
                                MainApplication.context
                            )
                        )
                    ) {
                        break
                    }
                }
                owner.searchResults.value = listOf()
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ContactViewModel", "initPublicVisibility"),
                    "CONTACT",
                    " isPublicVisibilityAllowed = " + owner.publicVisibility + " "
                )
                // Runs after the flag is stored, so the search sees the new visibility.
                owner.searchDirectory(owner.subscription.value)
            }
        }
    }
}
