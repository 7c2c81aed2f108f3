/*
 * Runs Knox licence follow-up work: once a licence is reported active, it makes sure the app holds
 * device-admin rights, then unblocks two hardware keys and can place the app on restricted
 * networks. notifyLicenseStateUpdated(true) calls requestAdminIfNeeded. That method either opens
 * the system admin-request screen, setting needToDeactivateAdmin, or calls enableHwButtons
 * directly. enableHwButtons applies the restricted-network setting, writes the key intent states
 * and then removes the admin again if it was requested. The restrictedNetwork and
 * needToDeactivateAdmin fields carry state between these calls, and both callbacks are held as
 * Any? and cast to their listener interfaces when used.
 */
package pellanor

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.samsung.android.knox.EnterpriseDeviceManager
import com.samsung.android.knox.custom.CustomDeviceManager
import com.dormeren.smartms.lib.hardware.api.devices.IKnoxLicenceCallback
import com.dormeren.smartms.lib.hardware.api.devices.IKnoxLicenceUpdateCallback
import com.dormeren.smartms.lib.hardware.internal.receiver.knoxlicence.KnoxAdminReceiver
import com.dormeren.smartms.lib.hardware.logger.Logger
import app.util.DeviceCompatibility

class KnoxLicenceManager() {
    @JvmField
    var licenceReceiver: Any? = null

    /**
     * Set to true only when requestAdminIfNeeded had to ask for admin rights; enableHwButtons
     * later reads it and removes the admin if it is still active.
     */
    @JvmField
    var needToDeactivateAdmin = false

    /**
     * Cast to IKnoxLicenceCallback when used; it is told of licence-state changes and of the
     * restricted-network result, and while it is null nobody is told.
     */
    @JvmField
    var callback: Any? = null

    /**
     * Cast to IKnoxLicenceUpdateCallback; it supplies the activity for the admin request and is
     * cleared after its onCompletion fires, so it is notified once per assignment.
     */
    @JvmField
    var licenceUpdateCallback: Any? = null

    /**
     * Holds the last value passed to requestAdminIfNeeded; enableHwButtons reads this field, not a
     * parameter, to decide whether to call setPackageOnRestrictedNetworks.
     */
    @JvmField
    var restrictedNetwork = false


    companion object {
        @JvmField
        var instance: KnoxLicenceManager? = null

        /**
         * Creates the shared instance lazily and then always returns that same instance, even
         * though the return type is nullable.
         */
        @JvmStatic
        fun getInstance(): KnoxLicenceManager? {
            if (instance == null) {
                val manager = KnoxLicenceManager()
                manager.callback = null
                manager.licenceUpdateCallback = null
                manager.needToDeactivateAdmin = false
                manager.restrictedNetwork = false
                instance = manager
            }
            return instance
        }

        /**
         * Returns true on devices that DeviceCompatibility does not flag, which lets
         * requestAdminIfNeeded skip setup there unless a restricted network is wanted. On flagged
         * devices, each key code must report intent state 1 and block state 0 for both second
         * arguments 1 and 2; if any one block state reads 1, the result is false. A
         * SecurityException also yields false.
         */
        @JvmStatic
        val isHardwareButtonsEnabled: Boolean
            get() = if (!DeviceCompatibility.isSamsungFlagged()) {
                Logger.error(
                    "KnoxLicenceManager",
                    "enableHwButtons, device is not an XCover"
                )
                true
            } else try {
                val systemManager =
                    CustomDeviceManager.getInstance()
                        .systemManager
                val isPttHwBtEnabled =
                    (systemManager.getHardKeyIntentState(1015, 1)
                            == 1)
                            && systemManager.getHardKeyBlockState(1015, 1) ==
                            0
                            && systemManager.getHardKeyIntentState(1015, 2) ==
                            1
                            && systemManager.getHardKeyBlockState(1015, 2) ==
                            0

                val isSosHwBtEnabled =
                    (systemManager.getHardKeyIntentState(1079, 1)
                            == 1)
                            && systemManager.getHardKeyBlockState(1079, 1) ==
                            0
                            && systemManager.getHardKeyIntentState(1079, 2) ==
                            1
                            && systemManager.getHardKeyBlockState(1079, 2) ==
                            0
                Logger.debug(
                    "KnoxLicenceManager",
                    "isHardwareButtonsEnabled, isPttHwButtonEnabled = $isPttHwBtEnabled - isSosHwButtonEnabled = $isSosHwBtEnabled"
                )
                isPttHwBtEnabled && isSosHwBtEnabled
            } catch (e: SecurityException) {
                Logger.error(
                    "KnoxLicenceManager",
                    "isHardwareButtonsEnabled, exception e =$e"
                )
                false
            }

    }

    /**
     * When state is true, the admin and button setup starts first, using the update callback's
     * activity and the stored restrictedNetwork. Only after that are the listeners told, with
     * callback notified before licenceUpdateCallback.
     */
    fun notifyLicenseStateUpdated(state: Boolean) {
        Logger.info(
            "KnoxLicenceManager",
            "notifyLicenseStateUpdated, state = $state"
        )
        if (state) {
            (licenceUpdateCallback as IKnoxLicenceUpdateCallback?)?.let {
                requestAdminIfNeeded(it.currentActivity, restrictedNetwork)
            }
        }
        (callback as IKnoxLicenceCallback?)?.let { it.onLicenseStateChanged(state) }
        (licenceUpdateCallback as IKnoxLicenceUpdateCallback?)?.let {
            it.onCompletion(state)
            // Dropped after completion, so a later state change does not reach it and cannot start
            // the admin request.
            licenceUpdateCallback = null
        }
    }

    /**
     * Decides between asking for device-admin rights and enabling the keys right away.
     */
    fun requestAdminIfNeeded(
        activity: Activity?,
        restrictedNetwork: Boolean
    ) {
        // Returning here leaves the previously stored restrictedNetwork unchanged.
        if (activity == null) {
            Logger.error(
                "KnoxLicenceManager",
                "checkIfNeedToEnableHwButtons, activity is null "
            )
            return
        }
        val isHwButtonEnabled = isHardwareButtonsEnabled
        // Stored on the instance because enableHwButtons reads the field.
        this.restrictedNetwork = restrictedNetwork
        Logger.info(
            "KnoxLicenceManager",
            "checkIfNeedToEnableHwButtons, isHwButtonEnabled = " + isHwButtonEnabled + " -- mIsForRestrictedNetwork =" + this.restrictedNetwork
        )
        // With no restricted network wanted and both keys already enabled, there is nothing to do;
        // when restrictedNetwork is true the method goes on even if the keys are enabled.
        if (!this.restrictedNetwork && isHwButtonEnabled) return
        val devicePolicyManager = activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager?
        val mDeviceAdmin = ComponentName(activity, KnoxAdminReceiver::class.java)
        // A missing DevicePolicyManager counts as inactive admin, which leads to the admin
        // request.
        val adminState = (devicePolicyManager != null
                && devicePolicyManager.isAdminActive(mDeviceAdmin))
        Logger.info(
            "KnoxLicenceManager",
            "checkIfNeedToEnableHwButtons, current adminState = $adminState"
        )
        if (!adminState) {
            // Set before the request is launched; it stays true even if startActivity throws.
            needToDeactivateAdmin = true

            // send request for Knox admin
            try {
                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin)
                activity.startActivity(intent)

                Logger.info(
                    "KnoxLicenceManager",
                    "checkIfNeedToEnableHwButtons, request for Knox admin  "
                )
            } catch (e: Exception) {
                Logger.error(
                    "KnoxLicenceManager",
                    "activateAdmin = $e"
                )
            }
        } else {
            // With admin already active the keys are enabled now, and needToDeactivateAdmin is not
            // touched here.
            enableHwButtons(activity)
        }
    }

    /**
     * Needs admin rights for the Knox calls to succeed; when they are missing, SecurityException
     * is caught and only logged.
     */
    fun enableHwButtons(context: Context) {
        // set restricted network
        if (restrictedNetwork) {
            val packageName = context.packageName
            try {
                // A result of 0 is reported to the callback as allowed and any other value as not
                // allowed; a caught exception skips the callback entirely.
                val result =
                    EnterpriseDeviceManager.getInstance(context)
                        .getKPCCManager().setPackageOnRestrictedNetworks(1, packageName)
                val licenceCallback = callback as IKnoxLicenceCallback?
                if (licenceCallback != null) {
                    licenceCallback.onAppBecomeAllowedToRestrictedNetwork(result == 0)
                }
                Logger.debug("KnoxLicenceManager", "setPackageOnRestrictedNetworks = $result")
            } catch (e: SecurityException) {
                Logger.error(
                    "KnoxLicenceManager",
                    "setPackageOnRestrictedNetworks Exception,  $e"
                )
            } catch (error: NoSuchMethodError) {
                Logger.error(
                    "KnoxLicenceManager",
                    "setPackageOnRestrictedNetworks Exception,  $error"
                )
            }
        }
        // The restricted-network step above runs before this check, so it also applies on devices
        // that are not flagged.
        if (!DeviceCompatibility.isSamsungFlagged()) {
            // nothing to do
            Logger.error(
                "KnoxLicenceManager",
                "enableHwButtons, device is not an XCover"
            )
            return
        }
        Logger.info(
            "KnoxLicenceManager",
            "enableHwButtons, mNeedToDeactivateAdmin = $needToDeactivateAdmin"
        )

        // enable Hardware Buttons
        try {
            // Each setHardKeyIntentState result is only logged, never checked, and the steps go on
            // to the admin removal either way.
            val manager =
                CustomDeviceManager.getInstance().systemManager
            val emergencyUp =
                manager.setHardKeyIntentState(1, 1079, 2, 0)
            val emergencyDown =
                manager.setHardKeyIntentState(1, 1079, 1, 0)
            val pttUp = manager.setHardKeyIntentState(1, 1015, 2, 0)
            val pttDown = manager.setHardKeyIntentState(1, 1015, 1, 0)
            Logger.debug(
                "KnoxLicenceManager",
                "enableHwButtons,  emergencyUp = " + emergencyUp + " emergencyDown = " + emergencyDown + " pttUp = " + pttUp + " pttDown = " + pttDown
            )
        } catch (e: SecurityException) {
            Logger.error(
                "KnoxLicenceManager",
                "enableHwButtons, Error when trying to enable hardware buttons",
                e
            )
        } catch (error: NoSuchMethodError) {
            Logger.error(
                "KnoxLicenceManager",
                "enableHwButtons, Error when trying to enable hardware buttons",
                error
            )
        }
        // deactivate admin if needed
        if (needToDeactivateAdmin) {
            Logger.info(
                "KnoxLicenceManager",
                "deactivateAdmin"
            )
            val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager?
            val mDeviceAdmin = ComponentName(context, KnoxAdminReceiver::class.java)
            // Returning here skips the admin removal.
            if (devicePolicyManager == null) {
                Logger.debug(
                    "KnoxLicenceManager",
                    "deactivateAdmin, devicePolicyManager is null"
                )
                return
            }
            // Removes the admin only if it is still active.
            if (devicePolicyManager.isAdminActive(mDeviceAdmin)) {
                devicePolicyManager.removeActiveAdmin(ComponentName(context, KnoxAdminReceiver::class.java))
            }
        }
    }

}
