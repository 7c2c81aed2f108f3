package viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import account.response.ResponseResolver
import app.callbacks.WizardCallback
import app.config7.AppConfig
import app.geoloc.BackgroundLocationPromptManager
import app.messaging2.ResultLogger
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.TermsOfUseAcceptedRequest
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.ui.activity.WizardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import preferences.PreferenceHelper

/**
 * The first-run wizard's state: the features whose permissions the wizard asks for (read as
 * app.attachment.WizardPermissionTask reads them), the background-location prompt followed by
 * the activated features' permissions, and the user's display name.
 */
class WizardViewModel : ViewModel() {

    /** Lone worker protection allowed for the account. */
    val isLwpEnabled: Boolean
        get() = STWValviRoApi.getAllowedFeaturesAsFlow("lone.worker.protection.feature.allowed", viewModelScope) { }.value

    /** Man-down detection allowed for the account. */
    val isDradaVoEnabled: Boolean
        get() = STWValviRoApi.getAllowedFeaturesAsFlow("man.down.detection.feature.allowed", viewModelScope) { }.value

    val isEmergencyMsgAllowed: Boolean
        get() = STWEmergencyApi.isEmergencyMessageAllowed()

    val isEmergencyCallAllowed: Boolean
        get() = STWEmergencyApi.isEmergencyCallAllowed()

    /**
     * Whether the wizard's continue opens the accessory scan (BLEScanActivity) before the main
     * screen: BLE accessories switched on (the "bluetooth_low_energy_enabled" setting, with the
     * default the accessories screen reads), BLE on the device, and no accessory chosen yet.
     */
    val canAccessBLEScanActivity: Boolean
        get() {
            val context = MainApplication.context
            val preferences = PreferenceHelper.getPreferences(context)
            return preferences.getBoolean("bluetooth_low_energy_enabled", AppConfig.enableVibrate)
                    && STWBLEManager.getInstance().isBLESupported(context)
                    && preferences.getString("selected_le_bluetooth_device_address", "").isNullOrEmpty()
        }

    /**
     * Tells the server that the user accepted the terms of use: a TermsOfUseAccepted SERVICE message
     * on the SIP connection, queued as the settings messages are (its answer is only logged).
     */
    fun sentIsTermsOfUserAccepted(activity: WizardActivity) {
        val request = TermsOfUseAcceptedRequest(activity.applicationContext, true)
        SipManager.getInstance().addRequest(RequestContext(request, ResultLogger(16), ResponseResolver(false)))
    }

    /**
     * Shows the background-location prompt; its answer goes to WizardCallback kind 2, which
     * connects the Bluetooth device and then asks for the activated features' permissions
     * (WizardPermissionTask).
     */
    fun handleBackgroundLocationPromptAndActivatedFeaturePermissions(activity: WizardActivity) {
        val permissionStep = WizardCallback(activity, 2)
        BackgroundLocationPromptManager.showBackgroundLocationPrompt(activity as Activity) { accepted: Boolean ->
            permissionStep(accepted)
        }
    }

    /**
     * The guest's name (the guest branch of the wizard, twin of getDisplayName): the display name
     * of the user's own contact record, the contact of the account phone
     * (STWContactManager.getSingleContactByPhoneItem / getDisplayNameForContactItem, the pair that
     * names a number elsewhere); null when there is none. Read off the main thread, given back on it.
     */
    fun getUserContact(context: Context, callback: (String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val contactManager = STWContactManager.getInstance()
            val ownPhone = STWAccountSettings.getInstance().getUserPhone(context)
            val ownContact = contactManager.getSingleContactByPhoneItem(context, ownPhone)
            val name = if (ownContact != null) contactManager.getDisplayNameForContactItem(context, ownContact) else null
            withContext(Dispatchers.Main) { callback(name) }
        }
    }

    /** The user's display name (STWAccountSettings), read off the main thread and given back on it. */
    fun getDisplayName(context: Context, callback: (String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val name = STWAccountSettings.getInstance().getUserDisplayName(context)
            withContext(Dispatchers.Main) { callback(name) }
        }
    }
}
