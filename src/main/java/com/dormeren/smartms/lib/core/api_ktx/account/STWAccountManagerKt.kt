package com.dormeren.smartms.lib.core.api_ktx.account

import app.account.AccountManager
import profile.picture.ContactNameFormat
import account.MdmRegistrationCallback
import app.account.ProfilePictureLoader
import tf.AccountSettingsNotifier
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack
import com.dormeren.smartms.lib.core.api.account.settings.STWOperationStatusListener
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.MultiObservableApi
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.service.LoginAuthenticationHandler
import com.dormeren.smartms.lib.logger.Logger
import app.contact4.ContactManager
import core.SdkEnvironment
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.api.EventBus
import app.notify.OperationalStatusNotifier
import app.prefs.PreferenceStoreFactory
import app.engine.MultiTaskHandler
import app.sip.SipManager
import app.di.PreferenceStore
import account.AccountManager as UserUtils

/**
 * Account API whose events come from both AccountManager and OperationalStatusNotifier.
 */
object STWAccountManagerKt : MultiObservableApi(){
    override val observableManager: List<EventBus> get() {
        return listOf(AccountManager, OperationalStatusNotifier)
    }


    /** Hands a feature subscription's Disposable to the caller's getDisposable. */
    fun invokeWithDisposable(getDisposable: ((Disposable) -> Any?)?, disposable: Disposable) {
        getDisposable?.invoke(disposable)
    }

    /**
     * Return the account phone number
     *
     * @param context Context
     * @return String
     */
    fun getAccountPhoneNumber(context: Context): String =
        UserUtils.getUserName(context)

    /**
     * Check whether the QR config is downloaded or not
     * @param context Context
     * @return Boolean
     */
    fun isQRConfigDownloaded(context: Context): Boolean {
        val preferences = PreferenceStoreFactory.getPreferences(context)
        return preferences.getBoolean("is_config_downloaded", false)
    }

    /**
     * Returns app name.
     *
     * @param context Context
     * @param defaultName default app name
     * @return String
     */
    fun getAppName(context: Context, defaultName: String): String {
        val preferences = PreferenceStoreFactory.getPreferences(context)
        val appName = preferences.getString("apk_config_app_name", defaultName)
        // A stored name that is blank falls back to defaultName as well as a missing one.
        return if (appName != null && !appName.isBlank()) appName else defaultName
    }

    /**
     * Return boolean which indicates if account is configured with always connected mode status
     * - [Boolean] : Return if always connected mode is enabled
     *
     * @param context Context
     * @return Boolean
     */
    fun isSipAlwaysConnectedModeEnabled(context: Context): Boolean {
        val ret: Boolean = PreferenceStore.getPreferences(context).getBoolean("AlwaysConnected", false)
        return ret
    }

    /**
     * Allows to know whether the setting modification is allowed.
     * @param context Context
     * @return Boolean value :is the setting modification allowed or not
     */
    fun isSettingsModificationAllowed(context: Context): Boolean =
         AccountManager.isSettingsModificationAllowed(context)


    /**
     * Get the connection status of the sip of the account
     *
     * @return String
     */
    fun getAccountConnectionState(): String =
        SipManager.getInstance().connectionState


    /**
     * This method allows to know if user can change his availability
     * @param context Context
     * @return Boolean value : whether the user availability can be changed or not
     */
    fun isUserAvailabilityAllowed(context: Context): Boolean {
        // When no "AllowUserAvailability" value is stored, the default comes from a boolean app
        // resource.
        return PreferenceStore.getPreferences(context)
            .getBoolean("AllowUserAvailability", context.resources.getBoolean(2131034131))
    }

    /**
     * This method permits you to know the backend version stored for the account.
     * @return String value : The backend version, or null if none is stored
     */
    fun getBackendVersion(context: Context): String? {
        return PreferenceStore.getPreferences(context).getString(
            "backend_version",
            null
        )
    }

    /**
     * This method permits you to know if the feature  behind the (feature key) is allowed or not
     * @return boolean value : whether the feature is allowed or not
     */
    private fun getAllowedFeatures(featureName: String): Boolean = when (featureName) {
        AllowedFeature.ICON_PER_ROLE_ALLOWED -> {
               isIconPerRoleFeatureAllowed(SdkEnvironment.sdkState.context)
        }
        AllowedFeature.USER_AVAILABILITY_ALLOWED -> {
               isUserAvailabilityAllowed(SdkEnvironment.sdkState.context)
        }
        AllowedFeature.SETTING_MODIFICATION_ALLOWED -> {
            isSettingsModificationAllowed(SdkEnvironment.sdkState.context)
        }
        else -> {
           false
        }
    }


    /**
     * This method permits you to know if the feature behind the (feature key) is allowed or not
     * @return boolean value : whether the feature is allowed or not
     */
    fun getAllowedFeaturesAsFlow(featureName: String, coroutineScope: CoroutineScope, getDisposable: (Disposable) -> Unit): StateFlow<Boolean> {
        // The value is read once now so the StateFlow has a current value before any event
        // arrives.
        val initialValue = getAllowedFeatures(featureName)
        // The disposable is handed to the caller, who must dispose it to stop the subscription.
        return subscribeForFeature(featureName) { getDisposable(it) }.stateIn(
            scope = coroutineScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = initialValue
        )
    }

    /**
     * This method permits you to know if the feature behind the (feature key) is allowed or not
     * @return boolean value : whether the feature is allowed or not
     */
    fun getAllowedFeaturesAsFlow(featureName: String, coroutineScope: CoroutineScope, lifecycleOwner: LifecycleOwner): StateFlow<Boolean> {
        val initialValue = getAllowedFeatures(featureName)
        // The subscription is bound to lifecycleOwner instead of handing a disposable back.
        return subscribeForFeature(featureName, lifecycleOwner).stateIn(
            scope = coroutineScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = initialValue
        )
    }



    /**
     * Registers the account with the data received from MDM
     * @param companyId company id
     * @param userId user id
     * @param confServ conference server
     * @param activationCode activation code
     *
     */
    fun loginWithMDM(companyId: String, userId: String, confServ: String, activationCode: String) {
        Logger.i(
            Pair.create("AccountManagerKt", "loginWithMDM"),
            "AUTHENTICATION",
            buildString {
                append("companyId = ")
                append(companyId)
                append(", userId = ")
                append(userId)
                append(", confServ = ")
                append(confServ)
                append(", activationCode = ")
                // The activation code is masked so it never reaches the log.
                append("***")
            }
        )
        UserUtils.register(
            SdkEnvironment.sdkState.context,
            userId,
            companyId,
            MdmRegistrationCallback(activationCode)
        )
    }

    /**
     * get the display name of the account
     *
     * @param context Context
     * @return String
     */
    fun getUserDisplayName(context: Context): String? {
        // Called for its side effect of creating the notifier before account data is read.
        AccountSettingsNotifier.getInstance()
        val phoneNumber = UserUtils.getUserName(context)
        val phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(phoneNumber)
        val contact = ContactManager.getContactForPhone(context, phoneItem)
        return ContactDataProvider.getDisplayName(context, contact)
    }

    /**
     * get the profile picture of the account
     *
     * @param defaultContactIconResources Resource
     * @return Drawable?
     */
    suspend fun getAccountProfilePicture(defaultContactIconResources: DefaultContactIconResources?): Drawable? {
        val context = SdkEnvironment.sdkState.context
        // Loading the picture runs on the IO dispatcher, so callers may suspend from the main
        // thread.
        return withContext(Dispatchers.IO) {
            ProfilePictureLoader(context, defaultContactIconResources).load()
        }
    }



    /**
     * get the profile picture of the account
     *
     * @param defaultContactIconResources Resource
     * @param callback receives the loaded picture
     */
    fun getAccountProfilePicture(defaultContactIconResources: DefaultContactIconResources?, callback: (Drawable?) -> Unit) {
        // The callback runs on an IO thread, not on the caller's thread; callers must switch
        // threads to touch UI.
        CoroutineScope(Dispatchers.IO).launch {
            callback(getAccountProfilePicture(defaultContactIconResources))
        }
    }

    /**
     * subscribe client for user operational status change
     *
     * @param operationStatusCallback STWOperationStatusListener
     */
    fun registerToOperationalStatusEvents(operationStatusCallback: STWOperationStatusListener) {
        // Listeners are kept in a HashSet, so registering the same listener twice keeps one entry.
        OperationalStatusNotifier.listeners.add(operationStatusCallback)
    }

    /**
     * unregister client from operational status subscription
     *
     * @param operationStatusCallback STWOperationStatusListener
     */
    fun unregisterFromOperationalStatusEvents(operationStatusCallback: STWOperationStatusListener) {
        val listeners: HashSet<STWOperationStatusListener> =
            OperationalStatusNotifier.listeners
        // Removing a listener that was never registered does nothing.
        if (listeners.isEmpty().not()) {
            listeners.remove(operationStatusCallback)
        }
    }

    /**
     * This method permits you to know if the operational status is allowed by the config or not
     * @return boolean value : whether the operational status functionality is allowed or not
     */
    @Suppress("unused")
    fun isOperationalStatusAllowed(): Boolean =
        app.util6.isOperationalStatusAllowed

    /**
     * This method updates the operational status of the current user.
     *
     * @param operationalStatusServerId The operational status id that you want to update your user with.
     */
    suspend fun updateUserOperationalStatus(operationalStatusServerId: Int) {
        // The status update runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            app.status2.updateUserOperationalStatus(operationalStatusServerId)
        }
    }



    /**
     * This method allows to know the current user alias status.
     * @return STWUserAliasStatus
     */
    fun getUserAliasStatus() =
        when (AccountManager.getAliasStatus()) {
            ContactNameFormat.ALIAS_INACTIVE -> STWUserAliasStatus.ALIAS_INACTIVE
            ContactNameFormat.ALIAS_ONLY -> STWUserAliasStatus.ALIAS_ONLY
            ContactNameFormat.NAME_AND_ALIAS -> STWUserAliasStatus.NAME_AND_ALIAS
        }

    /**
     * This method allows you to logout the account.
     * @param logoutCallBack LogoutCallBack
     */
    fun clearAccountData(logoutCallBack: LogoutCallBack? = null) {
        // Passing null logs out without being notified of completion.
        LoginAuthenticationHandler.logout(logoutCallBack)
    }

    /**
     * This method allows you to know if the server allows operational status feature.
     * @return Boolean, true if operational status is allowed for this server
     */
    fun isOperationalStatusAllowed(context: Context): Boolean = isOperationalStatusAllowed()

    /**
     * get server name
     *
     * @return String
     */
    @Suppress("unused")
    fun getServerName(context: Context): String {
        // Called for its side effect of creating the notifier before the setting is read.
        AccountSettingsNotifier.getInstance()
        // Returns an empty string when no server name is stored.
        return PreferenceStore.getPreferences(context).getString("sip_server_human_friendly_name", "")
    }


    /**
     * Allows to know if the feature : "role_icon" is allowed or not
     * @param context Context
     * @return Boolean value : Is role_icon feature allowed or not
     */
    fun isIconPerRoleFeatureAllowed(context: Context): Boolean {
        // make sure the role settings singleton exists before the check
        if (MultiTaskHandler.instance == null) {
            MultiTaskHandler.instance = MultiTaskHandler(6)
        }
        return MultiTaskHandler.instance!!.isIconPerRoleFeatureAllowed
    }

    /**
     * get subscription type of user
     * @return subscription type, 2 when none is stored
     */
    fun getSubscriptionType(context: Context): Int {
        val store = PreferenceStore.getPreferences(context)
        // The default value 2 comes first and the key second in this call.
        return store.getInt(2, "service_subscription_type")
    }

    /**
    Keys of the features whose availability can be queried
     */
    private object AllowedFeature {
        const val ICON_PER_ROLE_ALLOWED: String = "account.feature.role.icon.changed"
        const val USER_AVAILABILITY_ALLOWED: String = "account.feature.user.availability.allowed"
        const val SETTING_MODIFICATION_ALLOWED: String = "account.feature.remote.settings.changed"
    }


}
