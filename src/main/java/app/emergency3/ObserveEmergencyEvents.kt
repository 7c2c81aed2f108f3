package app.emergency3

import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents

/**
 * Subscribes the send view model to the emergency alert events (listener mode 0) and to the
 * emergency feature changes (mode 1); both subscriptions end with the view model.
 */
internal fun observeEmergencyEvents(owner: SendEmergencyViewModel) {
    owner.addDisposable(STWEmergencyApi.subscribeFor(EmergencyEvents.EmergencyAlertEvents::class.java, listener = EmergencyEventListener2(owner, 0)))
    owner.addDisposable(STWEmergencyApi.subscribeFor(EmergencyEvents.EmergencyFeaturesChanged::class.java, listener = EmergencyEventListener2(owner, 1)))
}
