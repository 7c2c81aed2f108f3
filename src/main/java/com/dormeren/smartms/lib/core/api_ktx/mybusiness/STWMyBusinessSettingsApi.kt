package com.dormeren.smartms.lib.core.api_ktx.mybusiness

import app.account.AccountManager
import android.content.Context
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import app.api.EventBus
import app.mybusiness.MyBusinessManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import app.di.PreferenceStore
import app.mybusiness.process.AutoDeletionManager
import app.mybusiness.process.ProcessAutoSaveSetter
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager

/**
 * Settings facade over the secured preferences; writes that change settings go through
 * AutoDeletionManager and are refused while AccountManager disallows settings modification.
 */
object STWMyBusinessSettingsApi: ObservableApi() {

    /** Hands a feature subscription's Disposable to the caller's getDisposable. */
    fun invokeDisposableCallback(getDisposable: ((Disposable) -> Any?)?, disposable: Disposable) {
        getDisposable?.invoke(disposable)
    }
    const val CLASS_NAME = "STWMyBusinessSettingsApi"

    /**
     * If the user is allowed to use the MyBusiness SDK or not
     */
    fun isMyBusinessAllowed(context: Context): Boolean {
        return PreferenceStore.getPreferences(context)
                .getBooleanLocked("AllowMyBusiness", false)
    }

    /**
     * If the process auto save is enabled or not
     */
    fun isProcessAutoSaveEnabled(context: Context): Boolean {
        // The MyBusinessManager instance is fetched before reading, so the manager exists before
        // this setting is read; the returned value is not used.
        MyBusinessManager.getInstance()
        return PreferenceStore.getPreferences(context)
                .getBooleanLocked("ProcAutoSave", SdkEnvironment.myBusinessConfiguration.defaultProcessAutoSave)
    }

    /**
     * If the process auto completion is allowed or not
     */
    fun isAutoCompleteAllowed(context: Context): Boolean {
        MyBusinessManager.getInstance()
        return PreferenceStore.getPreferences(context).getBooleanLocked("ProcessAutocompletion", true)
    }

    /**
     * The maximum of file size allowed for the files used inside process (image, text, sound, ...)
     */
    fun getMaxProcessFileSize(context: Context): Long {
        // Returns 0 when the limit has never been stored.
        return PreferenceStore.getPreferences(context).getLongLocked(0, "MaxProcFileSize")
    }

    /**
     * Enable / disable the process auto save
     */
    suspend fun enableProcessAutoSave(context: Context, enable: Boolean): ApiResult<Unit?> {
        // Runs the update on the IO dispatcher, so callers may invoke it from the main thread.
        return withContext(Dispatchers.IO) { ProcessAutoSaveSetter.setProcessAutoSave(context, enable) }
    }

    /**
     * Gets the time interval between each auto save.
     */
    fun getProcessAutoSaveInterval(context: Context): Long {
        MyBusinessManager.getInstance()
        // Falls back to 2 when no interval has been stored.
        return PreferenceStore.getPreferences(context)
            .getLongLocked(
                2,
                "ProcAutoSaveInterval"
            )
    }

    /**
     * Reads the cloud storage process retention interval, 0 when unset.
     */
    fun getRetentionPeriod(context: Context): Long {
        return PreferenceStore.getPreferences(context)
            .getLongLocked(0, "CloudStorageProcessRetentionInterval")
    }

    /**
     * Sets the my business auto deletion using the current period
     */
    fun setMyBusinessAutoDeletionEnabled(context: Context, enabled: Boolean) {
        // When modification is not allowed, the call only logs a warning and changes nothing.
        if (!AccountManager.isSettingsModificationAllowed(context)) {
            Logger.w(Pair.create("MyBusinessSettingsManager", "enableMessageReadConfirmation"), "MY_BUSINESS_PROCESS", "Settings modification is not allowed")
        } else {
            // Keeps the stored period and changes only the enabled state.
            AutoDeletionManager.activateAutoDeletion(context, enabled, AutoDeletionManager.getAutoDeletionPeriod(context))
        }
    }

    /**
     * Sets the my business auto deletion using the given period
     */
    fun setMyBusinessAutoDeletionEnabled(
        context: Context,
        enabled: Boolean,
        period: MBAutoDeletionPeriod
    ) {
        if (!AccountManager.isSettingsModificationAllowed(context)) {
            Logger.w(Pair.create("MyBusinessSettingsManager", "enableMessageReadConfirmation"), "MY_BUSINESS_PROCESS", "Settings modification is not allowed")
        } else {
            AutoDeletionManager.activateAutoDeletion(context, enabled, period)
        }
    }

    /**
     * Checks if the my business auto deletion is enabled
     */
    fun isMyBusinessAutoDeletionEnabled(context: Context): Boolean {
        // Without a stored value, the default comes from the MyBusiness configuration rather than
        // a constant.
        return PreferenceStore.getPreferences(context)
            .getBooleanLocked(
                "setting_my_business_auto_deletion_enabled",
                SdkEnvironment.myBusinessConfiguration.defaultAutoDeletionEnabled
            )
    }

    /**
     * Sets the my business auto deletion period
     */
    fun setMyBusinessAutoDeletionPeriod(context: Context, period: MBAutoDeletionPeriod) {
        if (!AccountManager.isSettingsModificationAllowed(context)) {
            Logger.w(Pair.create("MyBusinessSettingsManager", "enableMessageReadConfirmation"), "MY_BUSINESS_PROCESS", "Settings modification is not allowed")
        } else AutoDeletionManager.setAutoDeletionPeriod(context, period)
    }

    /**
     * Gets the my business auto deletion period
     */
    fun getMyBusinessAutoDeletionPeriod(context: Context): MBAutoDeletionPeriod {
        // Reading with the default's JSON as fallback means a missing key parses to the default
        // period.
        val periodJson = PreferenceStore.getPreferences(context)
                .getStringLocked("setting_my_business_auto_deletion_period",
                        MBAutoDeletionPeriod.getDefault().toJson())

        // A null or unparsable stored string also yields the default, so this never returns null.
        if (periodJson != null) {
            val period = MBAutoDeletionPeriod.fromJson(periodJson)
            if (period != null) {
                return period
            }
        }
        return MBAutoDeletionPeriod.getDefault()
    }

    /**
     * Exposes the allowed state of the given feature as a flow, starting from its current value
     */
    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        getDisposable: (Disposable) -> Unit
    ): StateFlow<Boolean> {
        // The current value is read before subscribing and seeds the StateFlow, so collectors get
        // a value at once.
        val allowedFeatures = getAllowedFeatures(featureName)
        // The disposable is handed to the caller, who must dispose it to end the subscription.
        return subscribeForFeature(featureName) { getDisposable(it) }
            .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), allowedFeatures)
    }

    /**
     * Exposes the allowed state of the given feature as a flow bound to the given lifecycle owner
     */
    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        lifecycleOwner: LifecycleOwner
    ): StateFlow<Boolean> {
        // Unlike the other overload, the subscription is tied to the lifecycle owner instead of a
        // caller-held disposable.
        val allowedFeatures = getAllowedFeatures(featureName)
        return subscribeForFeature(featureName, lifecycleOwner)
            .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), allowedFeatures)
    }

    /**
     * Only the two MyBusiness feature events map to a setting; any other name reports false.
     */
    private fun getAllowedFeatures(feature: String): Boolean {
        if (
                feature == "mybusiness.feature.changed"
        ) {
            return isMyBusinessAllowed(SdkEnvironment.sdkState.context)
        } else if (
                feature == "mybusiness.feature.process.auto.save.changed"
        ) {
            return  isProcessAutoSaveEnabled(SdkEnvironment.sdkState.context)
        }
        return false
    }

    /**
     * Events for subscribeForFeature come from this bus.
     */
    override val observableManager: EventBus get() {
        return ProcessManager
    }
}
