/*
 * Forwards hardware callbacks to the app's handlers and logs each one first. Channel-switch, SOS
 * and PTT events go to HardwareButtonModeManager. Sample-rate and low-latency library choices go
 * to STWCallApi and VoipMainManager. A report of library 1 registers for Knox licence changes and
 * then either requests activation or logs the current restriction status. The class holds no state
 * of its own: it reads the context and current activity from MainApplication and the activation
 * flag from preferences.
 */
package app.hardware

import android.app.Activity
import android.content.Context
import android.util.Pair
import app.main.HardwareButtonModeManager
import app.util.DeviceCompatibility
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.hardware.api.devices.HardwareEventListener
import com.dormeren.smartms.lib.hardware.api.devices.STWKnoxLicenceManager
import com.dormeren.smartms.voip.service.VoipMainManager
import preferences.PreferenceHelper

class HardwareEventHandler2(): HardwareEventListener {

    /**
     * Passes channel argument 4 and whether the device is in the TeloTe390 family;
     * onPressPreviousSwitch differs only by passing 5.
     */
    override fun onPressNextSwitch() {
        STWLoggerHelper.LOGGER.d(Pair.create("HardwareMainManager", "onPressNextSwitch"), "HARDWARE", "mHardwareEventListener")
        HardwareButtonModeManager.switchChannel(MainApplication.context,
                4,
                DeviceCompatibility.isTeloTe390Family())
    }

    override fun onPressPreviousSwitch() {
        STWLoggerHelper.LOGGER.d(Pair.create("HardwareMainManager", "onPressPreviousSwitch"), "HARDWARE", "mHardwareEventListener ")
        HardwareButtonModeManager.switchChannel(MainApplication.context,
                5,
                DeviceCompatibility.isTeloTe390Family())
    }

    /**
     * The pressed flag is ignored here; a press passes action 0 and onSosButtonReleased passes 1
     * to the same handler.
     */
    override fun onSosButtonPressed(pressed: Boolean?) {
        STWLoggerHelper.LOGGER.d(Pair.create("HardwareMainManager", "onSosButtonPressed"), "HARDWARE", "mHardwareEventListener")
        HardwareButtonModeManager.handleSosButtonAction(0)
    }

    override fun onSosButtonReleased(pressed: Boolean?) {
        STWLoggerHelper.LOGGER.d(Pair.create("HardwareMainManager", "onSosButtonReleased"), "HARDWARE", "mHardwareEventListener ")
        HardwareButtonModeManager.handleSosButtonAction(1)
    }

    /**
     * A press passes action 0 and a release passes 1, together with the pressed flag, which must
     * be non-null because it is unwrapped with !!.
     */
    override fun onPttButtonPressed(pressed: Boolean?) {
        STWLoggerHelper.LOGGER.d(Pair.create("HardwareMainManager", "onPttButtonPressed"), "HARDWARE", "mHardwareEventListener")
        HardwareButtonModeManager.handlePttButtonAction(0, pressed!!)
    }

    override fun onPttButtonReleased(pressed: Boolean?) {
        STWLoggerHelper.LOGGER.d(Pair.create("HardwareMainManager", "onPttButtonReleased"), "HARDWARE", "mHardwareEventListener")
        HardwareButtonModeManager.handlePttButtonAction(1, pressed!!)
    }

    override fun onSampleRateReceived(sampleRate: Int) {
        // The result of applying the sample rate is only logged and does not change control flow.
        val result: Boolean = STWCallApi.setDeviceSampleRate(sampleRate)
        STWLoggerHelper.LOGGER.d(Pair.create("HardwareMainManager", "onSampleRateReceived"), "HARDWARE","default sample rate $sampleRate kHz applied - result = $result")
    }

    /**
     * Only library 1 leads to anything beyond logging; any other value is just logged.
     */
    override fun deviceSupportSpecificLibrary(library: Int) {
        val logger = STWLoggerHelper.LOGGER
        logger.d(Pair.create("HardwareMainManager", "deviceSupportSpecificLibrary"), "HARDWARE", "library = $library")
        // Library 1 needs the Knox licence to be registered and activated
        if (library == 1) {
            val context: Context = MainApplication.context
            // Registration runs every time library 1 is reported, before the activation check, so
            // licence changes are observed whichever branch follows.
            STWKnoxLicenceManager.getInstance().registerForKnoxLicenceChanges(context, HardwareMainManager.knoxLicenceCallback)
            val isKnoxLicenceActivated = PreferenceHelper.getPreferenceHelper(context).getBoolean("isKnoxLicenceActivated", false)
            // MainApplication.instance is unwrapped with !!, so it must already be set when this
            // runs; currentActivity itself may be null.
            val currentActivity: Activity? = MainApplication.instance!!.currentActivity
            // Activation is requested only when the stored flag is false and an activity exists to
            // build KnoxLicenceCallback. If the flag is false but there is no activity, control
            // falls to the else branch, which then logs nothing.
            if (!isKnoxLicenceActivated && currentActivity != null) {
                val result = STWKnoxLicenceManager.getInstance().activateKnoxLicense(context, KnoxLicenceCallback(currentActivity))
                logger.i(Pair.create("HardwareMainManager", "registerAndActivateKnoxLicence"), "HARDWARE", "request for activate Knox license : result = $result")
            } else {
                // The button status is read only for logging; the network checks below need the
                // current activity's package name, so with no activity nothing is logged.
                val hardwareButtonsEnabled = STWKnoxLicenceManager.getInstance().isHardwareButtonsEnabled()
                if (currentActivity != null) {
                    val appAllowedOnRestrictedNetwork = STWKnoxLicenceManager.getInstance()
                            .isAppAllowedOnRestrictedNetwork(MainApplication.context, currentActivity.packageName)
                    val supportedDevice = DeviceCompatibility.isRestrictedSamsungNetwork(currentActivity)
                    logger.i(Pair.create("HardwareMainManager", "registerAndActivateKnoxLicence"), "HARDWARE",
                            "isHwButtonEnabled = $hardwareButtonsEnabled  isAppAllowedOnRestrictedNetwork = $appAllowedOnRestrictedNetwork  isSupportedXCover6Pro = $supportedDevice  ")
                }
            }
        }
    }

    override fun onLowLatencyAudioLib(library: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create("HardwareMainManager", "onLowLatencyAudioLib"), "HARDWARE", "lowLatencyAudio lib :$library")
        STWCallApi.setAudioLowLatencyLibrary(MainApplication.context, library)
        // Library 1 unregisters audio recording; any other value, for example 0, registers it
        // again with the application context.
        if (library == 1){
            VoipMainManager.unregisterAudioRecording()
        } else {
            VoipMainManager.registerAudioRecording(MainApplication.context)
        }
    }
}
