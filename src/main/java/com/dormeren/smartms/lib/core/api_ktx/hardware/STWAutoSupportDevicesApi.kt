/*
 * Exposes stored auto-support data and a way to refresh it. The two getters read JSON strings from
 * the preference store under fixed keys and return null when nothing is stored. The trigger
 * launches a background task on the IO dispatcher inside the application coroutine scope.
 * Observers subscribe through the event bus that observableManager returns.
 */
package com.dormeren.smartms.lib.core.api_ktx.hardware

import android.content.Context
import app.background.BackgroundTaskCoroutine
import autosupport.AutoSupportDevicesEventBus
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.api.EventBus
import app.di.PreferenceStore

object STWAutoSupportDevicesApi : ObservableApi() {

    override val observableManager: EventBus get() {
        return AutoSupportDevicesEventBus
    }

    /**
     * @return the Device Auto-support configuration json content.
     */
    fun getConfigurationContent(context: Context): String? {
        return PreferenceStore.getPreferences(context).getStringLocked("ConfigurationJsonContent", null)
    }

    /**
     * @return the Devices Auto-support Devices json content.
     */
    fun getDeviceContent(context: Context): String? {
        return PreferenceStore.getPreferences(context).getStringLocked("DeviceJsonContent", null)
    }

    /**
     * Retrieves Auto-Support Device Configuration in the background.
     */
    fun getDeviceConfiguration(context: Context) {
        // Passes the application context rather than the given one, so the launched task keeps no
        // reference to the caller's context; nothing is returned to the caller.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { BackgroundTaskCoroutine(context.applicationContext, 0, null).invoke(this) }
    }
}
