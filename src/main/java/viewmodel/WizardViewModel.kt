package viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callbacks.WizardCallback
import app.geoloc.BackgroundLocationPromptManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import com.dormeren.smartms.ui.activity.WizardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
