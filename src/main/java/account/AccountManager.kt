package account

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Pair
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import app.async.tasks.SdkConfigurationManager
import app.attachment.download.SwitchSupplier
import app.data.entity.PhoneWithContact
import app.di.PreferenceStore
import app.dispatch5.DispatchingCallable
import app.media.CommonUtil
import app.media.StringUtil
import app.oidc.OpenIDConnectManager
import app.prefs.PlainPreferences
import app.sip.SipManager
import app.tls.KeyStoreCipher
import com.dormeren.smartms.scheduling.service.ReminderManager
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWAccountSessionCallback
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack
import com.dormeren.smartms.lib.core.api.account.login.RegistrationCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.LogLevel
import com.dormeren.smartms.lib.core.api.environment.push.PushNotifManager
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.service.LoginAuthenticationHandler
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureString
import database.DatabaseProvider
import core.SdkEnvironment
import device2.NetworkManager
import app.prefs.PreferenceStoreFactory
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.regex.Pattern

object AccountManager {
    val sessionCallbacks = HashSet<STWAccountSessionCallback>()
    val registrationCallbacks = HashSet<Any>()
    @JvmField
    val logoutCallbacks = HashSet<Any>()
    val loginCallbacks = HashSet<Any>()
    val automaticDisconnectListeners = HashSet<Any>()

    /** The app's preference store, where the account and logging flags are kept. */
    @JvmStatic
    fun getPreferences(context: Context) = PreferenceStoreFactory.getPreferences(context)

    /**
     * Compute arcgis tls use enabling using value from apk build config.
     *
     * @param context  context (not null)
     * @param fallback fallback value, in case build config fails.
     * @return useTls
     */
    @JvmStatic
    fun isArcgisUseTlsEnabled(context: Context, fallback: Boolean): Boolean {
        return PreferenceStoreFactory.getPreferences(context).getBooleanLocked("apk_config_arcgis_use_tls", fallback)
    }

    /**
     * Compute Privacy Policy enabling using value from apk build config.
     *
     * @param context  context (not null)
     * @param fallback fallback value, in case build config fails.
     * @return privacy policy enabled
     */
    @JvmStatic
    fun isPrivacyPolicyEnabled(context: Context, fallback: Boolean): Boolean {
        return PreferenceStoreFactory.getPreferences(context).getBooleanLocked("apk_config_privacy_policy", fallback)
    }

    /**
     * Compute osm tls use enabling using value from apk build config.
     *
     * @param context  context (not null)
     * @param fallback fallback value, in case build config fails.
     * @return useTls
     */
    @JvmStatic
    fun isOsmUseTlsEnabled(context: Context, fallback: Boolean): Boolean {
        return PreferenceStoreFactory.getPreferences(context).getBooleanLocked("apk_config_osm_use_tls", fallback)
    }

    /**
     * Compute online help enabling using value from apk build config.
     *
     * @param context  context (not null)
     * @param fallback fallback value, in case build config fails.
     * @return online help enabled
     */
    @JvmStatic
    fun isOnlineHelpEnabled(context: Context, fallback: Boolean): Boolean {
        return PreferenceStoreFactory.getPreferences(context).getBooleanLocked("apk_config_online_help", fallback)
    }

    /**
     * Compute term of use enabling using value from apk build config.
     *
     * @param context  context (not null)
     * @param fallback fallback value, in case build config fails.
     * @return term of use enabled
     */
    @JvmStatic
    fun isTermOfUseEnabled(context: Context, fallback: Boolean): Boolean {
        return PreferenceStoreFactory.getPreferences(context).getBooleanLocked("apk_config_term_of_use", fallback)
    }

    /**
     * Compute log level using value from apk build config.
     *
     * @param context  context (not null)
     * @param fallback fallback value, in case build config fails.
     * @return log level
     */
    @JvmStatic
    fun getConfigLogLevel(context: Context, fallback: String?): LogLevel? {
        val preferences = PreferenceStoreFactory.getPreferences(context)
        val logLevel = preferences.getStringLocked("apk_config_log_level", fallback)
        return if (StringUtil.isBlank(logLevel)) {
            null
        } else {
            LogLevel.fromValue(logLevel)
        }
    }

    /** The level named [level] (case ignored), or null when it is blank or names no level. */
    @JvmStatic
    fun parseLogLevel(context: Context, level: String?): LogLevel? {
        if (StringUtil.isBlank(level)) {
            return null
        }
        return LogLevel.values().firstOrNull { it.getName().equals(level, ignoreCase = true) }
    }

    @JvmStatic
    fun getHttpPorts(context: Context): Array<String> {
        /* if http main port is specified, use it else use default value found in config file */
        val defaultHttpPort = SdkConfigurationManager.getInstance().getDefaultHttpPort(context).toString()

        val preferences = PreferenceStoreFactory.getPreferences(context)
        // A non-blank "apk_config_http_ports" overrides the defaults as a comma list, e.g.
        // "80,8080" gives ["80","8080"]; trailing empty items are dropped, so "," falls back to
        // the default port alone. Without it, the default port is used, plus the fallback port
        // when fallback is enabled.
        val ports = preferences.getStringLocked("apk_config_http_ports", null)

        return if (StringUtil.isBlank(ports)) {
            if (SdkConfigurationManager.isFallbackEnabled(context)) {
                /* if fallbackHttpPort is specified, use it else use default value found in config file */
                val fallbackHttpPort = SdkConfigurationManager.getInstance().getFallbackHttpPort(context).toString()
                arrayOf(defaultHttpPort, fallbackHttpPort)
            } else {
                arrayOf(defaultHttpPort)
            }
        } else {
            val portsSplit = ports!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (portsSplit.isEmpty()) {
                arrayOf(defaultHttpPort)
            } else
                portsSplit
        }
    }

    @JvmStatic
    fun getRestrictedNetworkCapability(context: Context): Int {
        /*
         * By default, we revert to data network
         */
        var dedicatedNetworkCapability: Int = 1

        // Returns 1 (data network) below Android 9 or without one of the restricted network
        // permissions or the Knox permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Logger.w(Pair.create("AccountManager", "getRestrictedNetworkCapability"), "NETWORK",
                     "CBS/MCX capability is only available starting from Android 9 and greater ")
        } else if (context.checkSelfPermission("android.permission.CONNECTIVITY_INTERNAL") == PackageManager.PERMISSION_GRANTED
            || context.checkSelfPermission("android.permission.CONNECTIVITY_USE_RESTRICTED_NETWORKS")
            == PackageManager.PERMISSION_GRANTED
            || CommonUtil.isSamsungKnoxPermissionGranted(context)) {

            val sdkConfigModeType: Int
            val sdkConfig = SdkConfigurationManager.getInstance().configuration
            // Config mode 3 maps to "mcx" and 2 to "cbs"; a missing configuration is treated as
            // mode 1. An "apk_config_dedicated_net_type" preference overrides the mapped type.
            sdkConfigModeType = sdkConfig?.restrictedNetworkType ?: 1
            var networkType: String? = null
            if (sdkConfigModeType == 3) {
                networkType = "mcx"
            } else if (sdkConfigModeType == 2) {
                networkType = "cbs"
            }
            val preferences = PreferenceStoreFactory.getPreferences(context)
            val computedNetworkType = preferences.getStringLocked("apk_config_dedicated_net_type", networkType)
            Logger.d(Pair.create("AccountManager", "getRestrictedNetworkCapability"), "NETWORK",
                     "networkType from SDK config = " + networkType + " - computed dedicatedNetworkType = " + computedNetworkType)

            // A blank type gives 1 whatever the mode.
            if (StringUtil.isBlank(computedNetworkType)) {
                if (sdkConfigModeType == 1) {
                    return 1
                } else {
                    return dedicatedNetworkCapability
                }
            }

            // Any non-blank type other than "mcx" (case-insensitive), including unknown strings,
            // gives 2.
            if (computedNetworkType!!.equals("mcx", ignoreCase = true)) {
                dedicatedNetworkCapability = 3
            } else {
                dedicatedNetworkCapability = 2
            }
        } else {
            Logger.i(Pair.create("AccountManager", "getRestrictedNetworkCapability"), "NETWORK",
                     "permission to enable CBS/MCX capability is not granted ")
        }

        return dedicatedNetworkCapability
    }

    @JvmStatic
    fun getSipPorts(context: Context): Array<String> {
        /* if main sip port is specified, use it else use default value found in config file */
        val defaultSipPort = SdkConfigurationManager.getInstance().getDefaultSipPort(context).toString()
        val preferences = PreferenceStoreFactory.getPreferences(context)
        val ports = preferences.getStringLocked("apk_config_sip_ports", null)
        if (StringUtil.isBlank(ports)) {
            return if (SdkConfigurationManager.isFallbackEnabled(context)) {
                val fallbackSipPort = SdkConfigurationManager.getInstance().getSipFallbackPort(context).toString()
                arrayOf(defaultSipPort, fallbackSipPort)
            } else {
                arrayOf(defaultSipPort)
            }
        } else {
            // Same rule as HTTP ports: the preference list wins, trailing empty items are dropped,
            // and an empty result falls back to the default SIP port.
            val portsSplit = ports!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            return if (portsSplit.isEmpty()) {
                arrayOf(defaultSipPort)
            } else {
                portsSplit
            }
        }
    }

    @JvmField
    val instance: AccountManager = this

    /**
     * Indicates if a user has authenticated via username/password.

     * @param context
     * *               Context to use
     * *
     * @return @code{false} if there is no registered user.
     */
    fun isUserAuthenticated(context: Context): Boolean {
        // A user counts as authenticated only if both name and password are non-blank, so clearing
        // the password in logout makes this false.
        if (StringUtil.anyBlank(getUserName(context), getUserLoginPwd(context))) {
            Logger.i(Pair.create("AccountManager", "isUserAuthenticated"), "ACCOUNT",
                     "User is not authenticated since userName/psw are empty!")
            return false
        }

        return true
    }

    /**
     * Return true if the user is authenticated and the account is synchronized.

     * @param context
     * *               Context to use
     * *
     * @return @code{true} if the user is authenticated and synchronized else False
     */
    fun isAuthenticatedAndSynchronized(context: Context): Boolean {
        val isloged = isUserAuthenticated(context)
        val isGoodCUG = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
            .getBooleanLocked("login_use_company_id", true) == false || PreferenceStore.getPreferences(
            context
        )
            .getBooleanLocked("first_cug", false)
        Logger.i(
            Pair.create("AccountManager", "isUserAuthenticated"), "ACCOUNT",
            "isUserAuthenticated = " + isloged + ", isAccountSynchronized = " + isGoodCUG
        )

        // Authenticated, and either company ids are not used (read from the SDK context) or the
        // first company sync flag is set. The preferences are read again here rather than reusing
        // the values logged above.
        return (isUserAuthenticated(context) &&
                (PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                    .getBooleanLocked("login_use_company_id", true) == false
                        || PreferenceStore.getPreferences(context).getBooleanLocked(
                    "first_cug",
                    false
                )))
    }

    var userName: String? = null

    /**
     * Return the username that is stored in the Database.

     * @param context
     * *               Context to use
     * *
     * @return Username stored in the Db
     */
    fun getUserName(context: Context): String {
        // The cached name is reloaded from preferences only while it is null or blank, so a change
        // written elsewhere is not seen once a non-blank name is cached.
        if (userName == null || StringUtil.isBlank(userName)) {
            userName = PreferenceStore.getPreferences(context).getStringLocked("user_name", "")!!
        }

        // remove the + prefix from the stored phone number
        if (userName!!.startsWith("+")) {
            // Removes every "+", not only the leading one, and writes the stripped value back so
            // the prefix is removed only once.
            userName = userName!!.replace("+", "")

            PreferenceStore.getPreferences(context)
                .putStringLocked("user_name", userName!!)
        }
        return userName!!
    }

    /** The automatic disconnect interval stored from the CUG settings; 0 when none is set. */
    @JvmStatic
    fun getAutomaticDisconnectInterval(context: Context): Int =
        PreferenceStore.getPreferences(context).getInt("AutomaticDisconnectInterval", 0)

    /**
     * Whether the server restricts this account's use of channels. No channel restriction key is
     * parsed anywhere in the tree, so it is read as the account's own "ChannelUsageRestricted"
     * setting from the store that keeps the account's rights (CugSettingsRareTask2 copies each CUG
     * setting it has no branch for into the preferences under its own name); not restricted
     * unless the server says so. STWCallManager.isChannelsAllowed still needs AllowWalkieTalkie.
     */
    @JvmStatic
    fun isChannelUsageRestricted(context: Context): Boolean =
        PreferenceStore.getPreferences(context).getBoolean("ChannelUsageRestricted", false)

    /* ********************* Guest User  */
    var isGuestCache: Boolean? = null

    fun isGuest(context: Context): Boolean {
        // isGuest doit évaluer si l'utilisateur courant est invité ou non, à partir du nom de l'utilisateur courant
        if (isGuestCache == null) {
            // A stored "is_guest" flag wins; otherwise the answer is computed from the contact
            // matching the current username and then stored, so the contact lookup happens at most
            // once per stored flag. No matching contact means not a guest.
            if (PreferenceStore.getPreferences(context).contains("is_guest")) {
                isGuestCache = PreferenceStore.getPreferences(context).getBooleanLocked("is_guest", false)
            } else {
                val currentUsername = getUserName(context)
                var currentPhoneWithContact: PhoneWithContact? = null
                if (currentUsername.isNotEmpty()) {
                    currentPhoneWithContact = ContactApiHelper.findContact(
                        DatabaseProvider.DatabaseHolder, context, currentUsername)
                }
                val currentContactEntity = currentPhoneWithContact?.contactEntity
                val currentContact = if (null != currentPhoneWithContact && null != currentContactEntity) STWSubscriber(
                    context,
                    currentContactEntity,
                    currentPhoneWithContact.phonesEntity
                ) else null
                isGuestCache = null != currentContact && (currentContact as STWSingleContact).isGuest

                PreferenceStore.getPreferences(context)
                    .putBoolean("is_guest", isGuestCache!!)
            }

        }
        return isGuestCache!!
    }

    var usePhoneNumbersCache: Boolean? = null

    /* ********************* phone name  */
    fun usePhoneNumbers(context: Context): Boolean {
        // Cached for the life of the process; later preference changes are not picked up.
        if (usePhoneNumbersCache == null) {
            usePhoneNumbersCache = PreferenceStore.getPreferences(context).getBooleanLocked("use_phone_numbers", true)
        }
        return usePhoneNumbersCache!!
    }

    @JvmStatic
    fun register(
        context: Context, username: String?,
        cugId: String?, callback: RegistrationCallback?
    ) {
        // clear keys in keystore so we get new key on re-register
        KeyStoreCipher.getInstance().clearKeys()
        // reset the cached SDK data before registering again
        SdkEnvironment.resetCaches()


        val isNetworkAvailable = NetworkManager.getInstance().imSendingAvailable()
        Logger.d(Pair.create("AccountManager", "register"), "AUTHENTICATION", "isNetworkAvailable = $isNetworkAvailable")
        // Checks run in a fixed order, network, company id, username, format, and only the first
        // failure is reported; each path calls the callback once and returns without starting
        // registration.
        if (!isNetworkAvailable) {
            Logger.w(Pair.create("AccountManager", "register"), "AUTHENTICATION", "NO_NETWORK_AVAILABLE ")
            callback?.onError(
                STWAccountError(
                    1,
                    "NO_NETWORK_AVAILABLE"
                )
            )
            return
        }

        if (StringUtil.isBlank(cugId)) {
            Logger.w(Pair.create("AccountManager", "register"), "AUTHENTICATION", "INVALID_COMPANY_ID ")
            callback?.onError(
                STWAccountError(
                    3, "INVALID_COMPANY_ID"
                )
            )
            return
        }

        if (StringUtil.isBlank(username)) {
            Logger.w(Pair.create("AccountManager", "register"), "AUTHENTICATION", "EMPTY_PHONE_NUMBER, EMPTY_USER_ID")
            // The error code depends on the usePhoneNumbers setting: 5 for phone numbers, 61 for
            // user ids.
            callback?.onError(
                if (instance.usePhoneNumbers(context)) STWAccountError(
                    5,
                    "EMPTY_PHONE_NUMBER"
                ) else STWAccountError(
                    61, "EMPTY_USER_ID"
                )
            )
            return
        }

        // Stored as the string "true" while other reads of this key use getBooleanLocked, so how
        // it reads back depends on that store's conversion.
        PreferenceStore.getPreferences(context)
            .putStringLocked("login_use_company_id", java.lang.Boolean.toString(true))

        // Accepts an optional leading "+", then 1 to 30 digits with at most one space between
        // consecutive digits; "+33 6 12" matches, "33  6" (two spaces) and "6-12" do not. The same
        // pattern applies when user ids are used instead of phone numbers, only the error code
        // changes.
        val pattern = Pattern.compile("^(\\+)?\\d(?: ?\\d){0,29}$")
        val matcher = pattern.matcher(username)
        if (!matcher.matches()) {
            Logger.w(Pair.create("AccountManager", "register"), "AUTHENTICATION", "INVALID_PHONE_NUMBER ")
            callback?.onError(
                if (instance.usePhoneNumbers(context))
                    STWAccountError(4, "INVALID_PHONE_NUMBER")
                else
                    STWAccountError(60, "INVALID_USER_IDENTIFIER")
            )
            return
        }

        // Runs only after the format check, so the region code is always derived from a digit
        // string.
        val countryIso = CommonUtil.getRegionCode(username)
        PreferenceStore.getPreferences(context).putStringLocked("local_country_iso", countryIso)
        CommonUtil.updateNoSimCardFlag(context)

        /* now check for valid Push Registration */
        @Suppress("DEPRECATION")
        if (!PreferenceStoreFactory.getPreferences(context).isPushRegistered) {
            PushNotifManager.checkPushRegistrationStatus(context, FcmTokenErrorCallback(callback, 0))
            PushNotifManager.registerPushNotif(context)
        }

        Authenticator.INSTANCE.startRegistration(context, username, cugId, callback)
    }

    @JvmStatic
    fun logout(context: Context, callback: LogoutCallBack?) {
        Logger.d(Pair.create("AccountManager", "logOutFromApp"), "SETTINGS|SETTINGS_USER", " logout from app ")

        // stop calls if any
        STWCallManager.getInstance().stopAllCalls(context)

        // Clean remaining objects
        putUserLoginPwd(context, null) // Clean the stored password
        SipManager.getInstance().sendEvent(18, true)

        ReminderManager.cancelAlarm(context)

        val authenticator = LoginAuthenticationHandler.getInstance()
        val sdkConfig = SdkEnvironment.sdkState
        val sdkContext = sdkConfig.context
        val usingOpenIdConnectValue = PreferenceStoreFactory.getPreferences(sdkContext)
            .getBooleanLocked("authentication_method", false)
        // The "authentication_method" flag is read from the SDK context; true selects the OpenID
        // Connect logout, false the direct logout.
        if (!usingOpenIdConnectValue) {
            LoginAuthenticationHandler.logout(callback)
        } else {
            val logoutPostExecute = DispatchingCallable(
                14,
                authenticator,
                callback
            )
            val logoutPreExecute = SwitchSupplier(24)
            OpenIDConnectManager.logout({ logoutPostExecute() }, { logoutPreExecute() }, true)
        }

        // Clean next cookies and caches
        val webview = WebView(sdkConfig.context)
        // Web state is cleared right after the logout starts, without waiting for its callback.
        webview.loadUrl("about:blank")
        webview.clearCache(true)
        webview.clearFormData()
        webview.clearHistory()
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        val webviewDir = File(sdkContext.applicationInfo.dataDir, "app_webview")
        // "Local Storage" is kept; every other entry under app_webview is deleted recursively
        // until the first deletion fails.
        val excludedFiles = setOf("Local Storage")
        val dirFiles = webviewDir.listFiles()
        if (dirFiles != null) {
            val deleteFiles = ArrayList<File>()
            for (file in dirFiles) {
                if (!excludedFiles.contains(file.name)) {
                    deleteFiles.add(file)
                }
            }
            if (!deleteFiles.isEmpty()) {
                for (deleteFile in deleteFiles) {
                    // stop at the first file that cannot be deleted
                    if (!deleteFile.deleteRecursively()) {
                        break
                    }
                }
            }
        }
    }

    @JvmStatic
    fun putUserLoginPwd(context: Context, userloginPwd: String?) {
        val sdkConfig = SdkEnvironment.sdkState
        if (sdkConfig.isTabletLayout) {
            val pwd = SecureString.createSecureString(userloginPwd)
            PreferenceStore.getPreferences(context).putStringLocked("secured_user_pwd", pwd)
        } else {
            // KeyStoreCipher for encrypting and decrypting user password
            val sdkContext = sdkConfig.context
            val encryptUserPwdValue = PreferenceStoreFactory.getPreferences(sdkContext)
                .getBooleanLocked("config_encrypt_user_psw", true)

            // Plain storage is used only when both stores report encryption disabled; if either
            // one leaves it at the default true the password is encrypted.
            if (!encryptUserPwdValue && !PlainPreferences(sdkContext).getBoolean("config_encrypt_user_psw", true)) {
                val pwd = SecureString.createSecureString(userloginPwd)
                PreferenceStore.getPreferences(context).putStringLocked("user_pwd", pwd)
                return
            }

            var keyStorePwd: String? = userloginPwd
            try {
                // If encryption throws, the error is logged and the unencrypted value is still
                // stored under "encrypted_user_pwd".
                if (keyStorePwd != null) keyStorePwd = KeyStoreCipher.encrypt(keyStorePwd)
            } catch (e: GeneralSecurityException) {
                Logger.e(Pair.create("AccountManager", "putUserLoginPwd"), "AUTHENTICATION", e.message)
            } catch (e: IOException) {
                Logger.e(Pair.create("AccountManager", "putUserLoginPwd"), "AUTHENTICATION", e.message)
            }

            val pwd = SecureString.createSecureString(keyStorePwd)
            PreferenceStore.getPreferences(context).putStringLocked("encrypted_user_pwd", pwd)
        }
    }

    /**
     * Return the stored user password, moving it to the expected storage entry when needed.
     */
    @JvmStatic
    fun getUserLoginPwd(context: Context): String? {
        val sdkConfig = SdkEnvironment.sdkState
        // Tablet layout keeps a single "secured_user_pwd" entry and migrates older entries into
        // it: first "user_pwd", else a decrypted "encrypted_user_pwd". The old entries are removed
        // after the move, so the migration runs once.
        if (sdkConfig.isTabletLayout) {
            var securedPwd = PreferenceStore.getPreferences(context).getStringLocked("secured_user_pwd", "")
            if (StringUtil.isBlank(securedPwd)) {
                val plainPwd = PreferenceStore.getPreferences(context).getStringLocked("user_pwd", "")
                if (StringUtil.isBlank(plainPwd)) {
                    val encryptedPwd = PreferenceStore.getPreferences(context).getStringLocked("encrypted_user_pwd", "")
                    if (StringUtil.isBlank(encryptedPwd)) {
                        return securedPwd
                    }
                    try {
                        // On a decryption failure securedPwd stays blank, that blank value is
                        // saved and the encrypted entry is removed, so the stored password is lost
                        // rather than retried.
                        securedPwd = KeyStoreCipher.getInstance().decrypt(encryptedPwd)
                    } catch (e: GeneralSecurityException) {
                        Logger.e(Pair.create("AccountManager", "getUserLoginPwd"), "AUTHENTICATION", e.message)
                    } catch (e: IOException) {
                        Logger.e(Pair.create("AccountManager", "getUserLoginPwd"), "AUTHENTICATION", e.message)
                    } catch (e: IllegalStateException) {
                        Logger.e(Pair.create("AccountManager", "getUserLoginPwd"), "AUTHENTICATION", e.message)
                    }
                    PreferenceStore.getPreferences(context).putStringLocked("secured_user_pwd", securedPwd)
                    PreferenceStore.getPreferences(context).remove("encrypted_user_pwd")
                    return securedPwd
                }
                // move the plain password to the secured entry
                PreferenceStore.getPreferences(context).remove("encrypted_user_pwd")
                PreferenceStore.getPreferences(context).remove("user_pwd")
                PreferenceStore.getPreferences(context).putStringLocked("secured_user_pwd", plainPwd)
                return plainPwd
            }
            return securedPwd
        }

        if (!PreferenceStoreFactory.getPreferences(context).getBooleanLocked("config_encrypt_user_psw", true)
            && !PlainPreferences(sdkConfig.context).getBoolean("config_encrypt_user_psw", true)) {
            return PreferenceStore.getPreferences(context).getStringLocked("user_pwd", "")
        }

        // When no plain "user_pwd" is stored, the encrypted entry is decrypted; on failure the
        // still-encrypted string is returned as is.
        if (StringUtil.isBlank(PreferenceStore.getPreferences(context).getStringLocked("user_pwd", ""))) {
            var encryptedPwd = PreferenceStore.getPreferences(context).getStringLocked("encrypted_user_pwd", "")
            if (!StringUtil.isBlank(encryptedPwd)) {
                try {
                    encryptedPwd = KeyStoreCipher.getInstance().decrypt(encryptedPwd)
                } catch (e: GeneralSecurityException) {
                    Logger.e(Pair.create("AccountManager", "getUserLoginPwd"), "AUTHENTICATION", e.message)
                } catch (e: IOException) {
                    Logger.e(Pair.create("AccountManager", "getUserLoginPwd"), "AUTHENTICATION", e.message)
                } catch (e: IllegalStateException) {
                    Logger.e(Pair.create("AccountManager", "getUserLoginPwd"), "AUTHENTICATION", e.message)
                }
            }
            return encryptedPwd
        }

        // an unencrypted password is still stored: store it encrypted instead
        val plainPwd = PreferenceStore.getPreferences(context).getStringLocked("user_pwd", "")
        // A plain "user_pwd" left over is re-stored encrypted and then deleted; the plain value is
        // returned for this call.
        putUserLoginPwd(context, plainPwd)
        PreferenceStore.getPreferences(context).remove("user_pwd")
        return plainPwd
    }

    /** Drops the stored encrypted password, so the next login has to ask for it again. */
    @JvmStatic
    fun clearEncryptedPassword(context: Context) {
        PreferenceStore.getPreferences(context).remove("encrypted_user_pwd")
    }

    @JvmStatic
    fun isDedicatedNetFallbackEnabled(context: Context): Boolean {
        val sdkConfig = SdkConfigurationManager.getInstance().configuration
        val isRestrictedNetFallbackEnabledFromSDK = sdkConfig?.restrictedNetworkFallbackAllowed ?: false
        val preferences = PreferenceStoreFactory.getPreferences(context)
        val isRestrictedNetFallbackEnabledResult = preferences.getBooleanLocked(
                    "apk_config_dedicated_network_fallback", isRestrictedNetFallbackEnabledFromSDK)
        Logger.d(Pair.create("AccountManager", "isDedicatedNetFallbackEnabled"), "NETWORK",
                 "isRestrictedNetFallbackEnabledFromSDK = $isRestrictedNetFallbackEnabledFromSDK - computed restrictedNetFallbackResult = $isRestrictedNetFallbackEnabledResult")
        return isRestrictedNetFallbackEnabledResult
    }

    @JvmStatic
    fun isFallbackEnabled(context: Context): Boolean {
        val preferences = PreferenceStoreFactory.getPreferences(context)
        val enableFallback = preferences.getBooleanLocked("enable_fallback", false)
        val http_ports = TextUtils.join(",", getHttpPorts(context))
        val sip_ports = TextUtils.join(",", getSipPorts(context))
        // Fallback counts as enabled whenever either port list has more than one entry, whatever
        // "enable_fallback" says.
        if ((!StringUtil.isBlank(http_ports) && http_ports.split(",".toRegex()).dropLastWhile { it.isEmpty() }.size > 1) || (!StringUtil.isBlank(
                sip_ports
            ) && sip_ports.split(",".toRegex()).dropLastWhile { it.isEmpty() }.size > 1)
        ) {
            return true
        } else
            return enableFallback
    }

    @JvmStatic
    fun isDiskEncryptionCheckEnabled(context: Context): Boolean {
        val preferences = PreferenceStoreFactory.getPreferences(context)
        // The "apk_config_" key takes priority; the older checker key only provides the default.
        return preferences.getBooleanLocked("apk_config_check_disk_encryption", PreferenceStoreFactory.getPreferences(context).getBooleanLocked("storage_secure_checker_enabled", false))
    }

    @JvmStatic
    fun isVulnerabilityCheckEnabled(context: Context): Boolean {
        val preferences = PreferenceStoreFactory.getPreferences(context)
        // The "apk_config_" key takes priority; the older checker key only provides the default.
        return preferences.getBooleanLocked("apk_config_check_vulnerability", PreferenceStoreFactory.getPreferences(context).getBooleanLocked("vulnerability_checker_enabled", false))
    }

    /**
     * Notify all listeners that a session error was detected
     */
    fun notifySessionError(error: STWAccountError) {
        // Iterates over a copy, so callbacks may register or unregister during notification
        // without a ConcurrentModificationException.
        for (sessionCallback in HashSet(sessionCallbacks)) {
            sessionCallback.onError(error)
        }
    }
}
