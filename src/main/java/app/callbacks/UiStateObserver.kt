/*
 * Keeps the wireless accessories settings screen in step with the accessories state. On each
 * change it reads the three configured button actions from preferences and logs them with the
 * permission flags. It then decides which layouts show and what each button says. Layout
 * visibility depends only on the permission flags, while labels depend only on the stored action
 * codes. For action 1 on button one or two, it fetches the configured channel off the main thread
 * and hands the result to the activity's matching callback on the main thread.
 */
package app.callbacks

import android.util.Pair
import androidx.lifecycle.Observer
import app.accessories.BleAccessoriesState
import preferences.PreferenceHelper
import app.util.StringUtils
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Refreshes the accessory button labels and layouts whenever the accessories UI state changes.
 */
class UiStateObserver(val activity: BLEWirelessAccessoriesActivity) : Observer<BleAccessoriesState> {
    override fun onChanged(value: BleAccessoriesState) {
        val delegate = STWLoggerHelper.LOGGER
        delegate.d(Pair.create("BLEWirelessAccessoriesActivity", "initObservers"), "SETTINGS",
                "bLEWirelessAccessoriesUIState$value")
        // Buttons one and two default to -1 and the SOS button to 1 when nothing is stored; none
        // of these values has its own branch below, so each gets the fallback label.
        val actionButtonOne = PreferenceHelper.getPreferences(activity).getInt("settingButtonActionOne", -1)
        val actionButtonTwo = PreferenceHelper.getPreferences(activity).getInt("settingButtonActionTwo", -1)
        val sosActionButton = PreferenceHelper.getPreferences(activity).getInt("settingSosActionButton", 1)
        delegate.d(Pair.create("BLEWirelessAccessoriesActivity", "refreshButtonsDataAndView"), "SETTINGS",
                "configuredActionButtonOne = $actionButtonOne - configuredActionButtonTwo = $actionButtonTwo - configuredSOSActionButton = $sosActionButton")
        val isWalkieTalkieAllowed = value.isWalkieTalkieAllowed
        val isEmergencyMessageAllowed = value.isEmergencyMessageAllowed
        val isEmergencyCallAllowed = value.isEmergencyCallAllowed
        val isEmergencyAmbientListeningAllowed = value.isEmergencyAmbientListeningAllowed
        delegate.d(Pair.create("BLEWirelessAccessoriesActivity", "refreshButtonsDataAndView"), "BLUETOOTH_LE",
                "isPTTControlAllowed : ${isWalkieTalkieAllowed}isEmergencyMessageAllowed : $isEmergencyMessageAllowed isEmergencyCallAllowed : $isEmergencyCallAllowed, isEmergencyAmbientListeningAllowed : $isEmergencyAmbientListeningAllowed")
        // 8 is View.GONE and 0 is View.VISIBLE; everything is hidden first so a flag that has
        // turned false leaves its layout hidden.
        activity.scanLayout.visibility = 8
        activity.connectedLayout.visibility = 8
        activity.idleLayout.visibility = 8
        if (isWalkieTalkieAllowed || isEmergencyMessageAllowed) {
            activity.scanLayout.visibility = 0
            activity.connectedLayout.visibility = 0
        }
        // Example: walkie-talkie allowed with message, call and ambient listening all denied shows
        // scan and connected but not idle; emergency message alone shows all three.
        if (isWalkieTalkieAllowed && (isEmergencyCallAllowed || isEmergencyAmbientListeningAllowed) || isEmergencyMessageAllowed) {
            activity.idleLayout.visibility = 0
        }
        // Action 1 is the only code that shows the extra button beside it; codes 2 to 4 each pick
        // their own label and hide it, and any other value uses the fallback label.
        if (actionButtonOne == 1) {
            activity.scanButton.text = activity.resources.getString(2132019051)
            activity.pairButton.visibility = 0
            val channelId = PreferenceHelper.getPreferences(activity).getString("settingPttOneChannel", "")
            // Only a non-empty stored channel triggers the lookup; otherwise the extra button gets
            // the same label as an unconfigured button.
            if (!StringUtils.isEmpty(channelId)) {
                // The lookup runs on Dispatchers.IO in MainApplication's scope, and its result is
                // passed to voipChannelCallback0 on Dispatchers.Main.
                MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                        STWCallApi.getVoipChannelByGroupId(activity, channelId!!).let { withContext(Dispatchers.Main) { activity.voipChannelCallback0.invoke(it) } } }
            } else {
                activity.pairButton.text = activity.getString(2132018937)
            }
        } else if (actionButtonOne == 2) {
            activity.scanButton.text = activity.resources.getString(2132018966)
            activity.pairButton.visibility = 8
        } else if (actionButtonOne == 3) {
            activity.scanButton.text = activity.resources.getString(2132018968)
            activity.pairButton.visibility = 8
        } else if (actionButtonOne == 4) {
            activity.scanButton.text = activity.resources.getString(2132018967)
            activity.pairButton.visibility = 8
        } else {
            activity.scanButton.text = activity.getString(2132018937)
            activity.pairButton.visibility = 8
        }
        // Button two mirrors button one, using the second channel key and voipChannelCallback1.
        if (actionButtonTwo == 1) {
            activity.disconnectButton.text = activity.resources.getString(2132019051)
            activity.settingsButton.visibility = 0
            val channelId = PreferenceHelper.getPreferences(activity).getString("settingPttTwoChannel", "")
            if (!StringUtils.isEmpty(channelId)) {
                MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                        STWCallApi.getVoipChannelByGroupId(activity, channelId!!).let { withContext(Dispatchers.Main) { activity.voipChannelCallback1.invoke(it) } } }
            } else {
                activity.settingsButton.text = activity.getString(2132018937)
            }
        } else if (actionButtonTwo == 2) {
            activity.disconnectButton.text = activity.resources.getString(2132018966)
            activity.settingsButton.visibility = 8
        } else if (actionButtonTwo == 3) {
            activity.disconnectButton.text = activity.resources.getString(2132018968)
            activity.settingsButton.visibility = 8
        } else if (actionButtonTwo == 4) {
            activity.disconnectButton.text = activity.resources.getString(2132018967)
            activity.settingsButton.visibility = 8
        } else {
            activity.disconnectButton.text = activity.getString(2132018937)
            activity.settingsButton.visibility = 8
        }
        // The SOS button only changes its label; there is no branch for action 1 here, so the
        // default of 1 falls to the fallback label.
        if (sosActionButton == 2) {
            activity.forgetButton.text = activity.resources.getString(2132018966)
        } else if (sosActionButton == 3) {
            activity.forgetButton.text = activity.resources.getString(2132018968)
        } else if (sosActionButton == 4) {
            activity.forgetButton.text = activity.resources.getString(2132018967)
        } else {
            activity.forgetButton.text = activity.getString(2132018937)
        }
    }
}
