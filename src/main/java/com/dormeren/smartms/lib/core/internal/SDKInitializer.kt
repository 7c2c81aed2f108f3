/*
 * Runs through androidx.startup to prepare SDK state. It stores the Application context and points
 * the callback holder at the core scope. It then touches both preference stores, the database and
 * the VoIP library, so each is created before the rest of the SDK uses it.
 */
package com.dormeren.smartms.lib.core.internal

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.dormeren.smartms.voip.UA
import core.CoreScope
import core.SdkEnvironment
import database.DatabaseProvider
import app.db2.DatabaseManager
import app.di.PreferenceStore
import app.prefs.PreferenceStoreFactory

internal class SDKInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        // The context may only be set once, and only from an Application
        if (SdkEnvironment.sdkState.context == null) {
            if (context is Application) {
                SdkEnvironment.sdkState.context = context
            } else {
                throw RuntimeException("The context must be instance of Application")
            }
        } else {
            if (context !is Application) {
                throw RuntimeException("The context must be instance of Application")
            }
        }

        SdkEnvironment.callbackHolder = CoreScope.scope

        PreferenceStore.getPreferences(context)

        PreferenceStoreFactory.getPreferences(context)

        DatabaseProvider.load()
        DatabaseManager.getInstance()
        DatabaseManager.getDatabase()
        UA.loadLibrary()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
