package com.dormeren.smartms.lib.core.api.account

import logging.LogHelper
import account.AccountManager
import account.Authenticator
import account.FcmTokenErrorCallback
import account.LocalDisconnectCallback
import account.LogoutCallbackHandler
import account.response.ResponseResolver
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import android.webkit.URLUtil
import app.async.tasks.SdkConfigurationManager
import app.companylogo.GetOauthTokenTask
import app.contacts4.SubscriberStatusTask
import app.di.PreferenceStore
import app.media.CommonUtil
import app.media.StringUtil
import app.provider.ContentProviderHelper
import app.sip.FallbackServerManager
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.GetNewMessagesRequest
import app.sip.request.ServiceRequest
import app.timer.ExecutorHolder
import app.tls.KeyStoreCipher
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack
import com.dormeren.smartms.lib.core.api.account.login.RegisterOrganisationCallback
import com.dormeren.smartms.lib.core.api.account.login.RegistrationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWDisconnectedUserFeatureChangedListener
import com.dormeren.smartms.lib.core.api.account.settings.STWExternalUserListener
import com.dormeren.smartms.lib.core.api.account.settings.STWIncorporateGuestListener
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper
import com.dormeren.smartms.lib.core.api.environment.logger.LogLevel
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.environment.push.PushNotifManager
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import device2.NetworkManager
import java.net.MalformedURLException
import java.net.URL
import java.util.Calendar
import java.util.regex.Pattern
import prefs.BuildConfig
import tf.AccountSettingsNotifier
import app.prefs.PreferenceStoreFactory
import app.util.StringUtils

/**
 * Contains main "Account" functions used to log in and out.
 */
class STWAccountManager private constructor() {

    /**
     * Returns the account connection state
     * @return [String] representing the sip account connection state.
     * @see SipManager.connectionState
     */
    val accountConnectionState: String?
        get() {
            val sipManager = SipManager.getInstance()
            synchronized(sipManager) {
                return sipManager.connectionState
            }
        }

    fun acceptNewDevice(context: Context) {
        PreferenceStore.getPreferences(context).putString("do_auth_confirmation", true.toString())
        Logger.d(Pair.create("AccountManager", "handleBadDeviceIdError"), "SIP", "add getNewMessage request to force sip authentication if request queue is empty...")
        val request = GetNewMessagesRequest(context)
        request.loaded = false
        val callback = DataProvider(24)
        val responseResolver = ResponseResolver(false)
        SipManager.getInstance().addRequest(RequestContext(request, callback, responseResolver))
        SipManager.getInstance().sendEvent(11, false)
    }

    /**
     * use to check configuration service using default SdkConfigurationManager's fqdn
     *
     * @param context context
     * @param userId  current user identifier
     * @param secret  user password
     * @param back    callback
     */
    fun <R : RegistrationCallback> checkConfService(context: Context, userId: String?, secret: String?, back: R?) {
        val host = SdkConfigurationManager.getDefaultFqdn(context)
        Authenticator.INSTANCE.executeHttpFqdnTask(context, host, userId, secret, false, back)
    }

    /**
     * Returns a Boolean value to know if the Screen capture is enabled/disabled
     * @param context [Context][android.content.Context]
     * @param defaultValue Boolean value used as fallback in case the `screen capture` is not specified in the configuration
     * @return `true` if screen capture is enabled, `false` if it is disabled
     */
    fun checkScreenCaptureEnabled(context: Context, defaultValue: Boolean): Boolean {
        return PreferenceStoreFactory.getPreferences(context).getBooleanLocked("apk_config_screen_capture", defaultValue)
    }

    /**
     * Allows to delete the CompanyId information
     * @param context [Context][android.content.Context]
     */
    fun clearCompanyId(context: Context) {
        PreferenceStore.getPreferences(context).putString("companyId", "")
    }

    /**
     * To be used after sign up process (user filling his information), to confirm the connection is established
     *
     * @param context application [Context][android.content.Context]
     * @param back    to be used to notify the confirmation of login.
     */
    fun <R : RegistrationCallback> confirmLogin(context: Context, back: R?) {
        Logger.d(Pair.create("Authenticator", "confirmLogin"), "AUTHENTICATION", " confirm Login")
        Authenticator.INSTANCE.firstConnection(context, true, null, back)
    }

    /**
     * Allows to connect the application by passing the `password` parameter.
     *
     * @param context  [Context][android.content.Context]
     * @param password [String] representing the user's password
     * @param back     to be used to notify the confirmation of login.
     */
    fun connect(context: Context, password: String?, back: CompletionCallback?) {
        PreferenceStore.getPreferences(context).putBoolean("login_from_nfc", true)
        Authenticator.INSTANCE.connect(context, password, back)
    }

    /**
     * Returns the default application color skin
     * @param context   [Context][android.content.Context].
     * @param color     [Color][android.graphics.Color] to be used as fallback color.
     * @return [String] representing the default color skin.
     */
    fun defaultColorSkin(context: Context, color: String?): String? {
        return PreferenceStoreFactory.getPreferences(context).getStringLocked("apk_config_skin_color", color)
    }

    /**
     * Allows getting the icon URI associated with the provided resource name
     * @param resourceName Name of the native resource.
     * @return [Uri] representing the associated icon or `null` if the resource name is blank.
     */
    fun defaultResources(resourceName: String?): Uri? {
        return if (StringUtil.isBlank(StringUtils.normalize(resourceName))) {
            null
        } else UriFactory.buildUri(UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT), ContentProviderHelper.authority, "android_icons", resourceName)
    }

    /**
     * Allows getting the phone number of the current user
     * @param context [Context][android.content.Context].
     * @return [String] representing the account owner's phone number.
     */
    fun getAccountPhoneNumber(context: Context): String? {
        return AccountManager.getUserName(context)
    }

    /**
     * Returns the last application revision from the preferences database
     * @param context [Context][android.content.Context]
     * @return [String] representing the last saved application revision.
     */
    fun getAppRevision(context: Context): String? {
        return PreferenceStore.getPreferences(context).getStringLocked("applicationRevision", "")
    }

    /**
     * Returns the last application version from the preferences database
     * @param context [Context][android.content.Context]
     * @return [String] representing the last saved application version.
     */
    fun getAppVersion(context: Context): String? {
        return PreferenceStore.getPreferences(context).getStringLocked("applicationVersion", "")
    }

    /**
     * Returns the application name.
     * @param context   [Context][android.content.Context]
     * @param appName     [String] representing the default application name.
     * @return [String] representing the name of the application
     */
    fun getApplicationName(context: Context, appName: String?): String? {
        return PreferenceStoreFactory.getPreferences(context).getStringLocked("apk_config_app_name", appName)
    }

    /**
     * Returns the name of the organization associated with the app.
     * @param context          [Context][android.content.Context].
     * @param organizationName [String] representing the default organization name.
     * @return [String] representing the organization's name.
     */
    fun getCompanyName(context: Context, organizationName: String?): String? {
        return PreferenceStoreFactory.getPreferences(context).getStringLocked("apk_config_company_name", organizationName)
    }

    /**
     * Returns the copyright of the organization associated with the app.
     * @param context          [Context][android.content.Context]
     * @param copyright  [String] representing the default copyright.
     * @return [String] representing the copyright of the organization.
     */
    fun getCopyright(context: Context, copyright: String?): String? {
        var copyrightValue: String? = null
        val appCopyright = PreferenceStoreFactory.getPreferences(context).getStringLocked("apk_config_copyright", null)
        if (!StringUtil.isBlank(appCopyright)) {
            copyrightValue = "© " + Calendar.getInstance().get(Calendar.YEAR) + " " + appCopyright
        }
        return copyrightValue ?: copyright
    }

    /**
     * Returns the country iso code associated to the app
     * @param context   [Context][android.content.Context]
     * @return [String] representing the country iso code.
     */
    fun getCountryIsoCode(context: Context): String? {
        return PreferenceStore.getPreferences(context).getStringLocked("local_country_iso", "")
    }

    /**
     * Returns the Embedly API Key from the SDK configuration
     * @param context [Context][android.content.Context].
     * @param defaultValue [String]  representing the default Embedly API Key.
     * @return [String] representing the Embedly API Key.
     */
    fun getEmbedlyApiKey(context: Context, defaultValue: String?): String? {
        val embedlyApiKey = PreferenceStore.getPreferences(context).getStringLocked("embedly_api_key", defaultValue)
        return if (!StringUtil.isBlank(embedlyApiKey)) embedlyApiKey else defaultValue
    }

    /**
     * Returns the Google Static Maps API key from the SDK configuration
     * @param context [Context][android.content.Context]
     * @param defaultValue [String] representing the default Google Static Maps API key.
     * @return [String] representing the Google Static Maps API key.
     */
    fun getGoogleStaticMapsApiKey(context: Context, defaultValue: String?): String? {
        val apiKey = PreferenceStore.getPreferences(context).getStringLocked("google_static_map_api_key", defaultValue)
        return if (!StringUtil.isBlank(apiKey)) apiKey else defaultValue
    }

    /**
     * Returns the application help link from the SDK configuration
     * @param context [Context][android.content.Context].
     * @return [String] representing the application help link from the SDK configuration.
     */
    @Deprecated("")
    fun getHelpLink(context: Context): String? {
        return PreferenceStore.getPreferences(context).getStringLocked("online_help_link", BuildConfig.APP_HELP_LINK)
    }

    /**
     * Returns the HTTP ports to be used
     * @param context [Context][android.content.Context]
     * @return [String] representing the list of HTTP ports separated by coma.
     * @see .getHttpPortsAsArray
     */
    fun getHttpPorts(context: Context): String {
        return TextUtils.join(",", AccountManager.getHttpPorts(context))
    }

    /**
     * Returns the HTTP ports to be used
     * @param context [Context][android.content.Context]
     * @return [String[]][String] representing the list of HTTP ports from the SDK configuration.
     * @see .getHttpPorts
     */
    fun getHttpPortsAsArray(context: Context): Array<String>? {
        return AccountManager.getHttpPorts(context)
    }

    /**
     * Returns the Log level of the Logger with the given name.
     * @param context [Context][android.content.Context]
     * @param loggerName [String] representing the name of the Logger.
     * @return [LogLevel][com.dormeren.smartms.lib.core.api.environment.logger.LogLevel] enum representing the specified Logger level.
     */
    fun getLogLevel(context: Context, loggerName: String?): LogLevel? {
        return AccountManager.getConfigLogLevel(context, loggerName)
    }

    /**
     * Returns the current type of login.
     * @return [Int] value corresponding to the login type.
     */
    val loginType: Int
        get() = Authenticator.INSTANCE.state

    /**
     * Allows to fetch the Oauth token of the current logged in user for external API use.
     *
     * @param context [Context][android.content.Context]
     * @param back call back the fetch the oauth token
     */
    fun getOauthTokenForExternalApi(context: Context, back: STWOauthTokenCallback<OauthTokenError>?) {
        if (!AccountManager.isUserAuthenticated(context)) {
            Logger.w(Pair.create("AccountManager", "requestToken"), "ACCOUNT", "User is not authenticated!")
            back?.onError(OauthTokenError(
                    1,
                    "User is not yet authenticated!"))
        } else {
            ExecutorHolder.executor.execute(GetOauthTokenTask(back))
        }
    }

    /**
     * Allows to display the online help link associated with the application in a web browser if allowed.
     *
     * @param context [Context][android.content.Context]
     * @param defaultValue Boolean indicating if the online help is `enabled`/`disabled` by default
     * @return [Uri] representing online help URI.
     */
    fun getOnlineHelpUri(context: Context, defaultValue: Boolean): Uri? {
        val onlineHelpUrl = PreferenceStore.getPreferences(context).getStringLocked("online_help_link", BuildConfig.APP_HELP_LINK)
        var onlineHelpUri: Uri? = null
        if (!StringUtil.isBlank(onlineHelpUrl)) {
            onlineHelpUri = Uri.parse(onlineHelpUrl)
        }

        if (AccountManager.isOnlineHelpEnabled(context, defaultValue)) {
            var onlineHelpType: Int? = null
            val preferenceStore = PreferenceStoreFactory.getPreferences(context)
            if (preferenceStore.getBooleanLocked("apk_config_online_help", false)) {
                onlineHelpType = preferenceStore.getInt(-1, "apk_config_online_help_type")
            }
            if (onlineHelpType != null && onlineHelpType != -1) {
                var onlineHelpSource: String? = null
                if (preferenceStore.getBooleanLocked("apk_config_online_help", false)) {
                    onlineHelpSource = preferenceStore.getStringLocked("apk_config_online_help_source", null)
                }
                if (!StringUtil.isBlank(onlineHelpSource)) {
                    if (onlineHelpType == 0) {
                        onlineHelpUri = Uri.parse(onlineHelpSource)
                        if (StringUtil.isBlank(onlineHelpUri!!.scheme)) {
                            onlineHelpUri = Uri.parse(URLUtil.guessUrl(onlineHelpSource))
                        }
                    } else {
                        val appInfoAuthority = ContentProviderHelper.authority
                        onlineHelpUri = if (AccountManager.isOnlineHelpEnabled(context, false)) {
                            UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT).authority(appInfoAuthority).appendPath("online_help").build()
                        } else {
                            null
                        }
                    }
                }
            }
        }
        return onlineHelpUri

    }

    /**
     * Allows to display the privacy policy associated with the application if allowed
     * @param context [Context][android.content.Context]
     * @param defaultValue Boolean indicating if the privacy policy is `enabled`/`disabled` by default
     * @param defaultPrivacyPolicyUri Default [Uri] to be used as fallback when `privacy policy` is not available in the configuration.
     * @return [Uri] representing application Privacy policy.
     */
    fun getPrivacyPolicyUri(context: Context, defaultValue: Boolean, defaultPrivacyPolicyUri: Uri?): Uri? {
        var privacyPolicyUri: Uri? = defaultPrivacyPolicyUri
        if (AccountManager.isPrivacyPolicyEnabled(context, defaultValue)) {
            var privacyPolicyType: Int? = null
            val preferenceStore = PreferenceStoreFactory.getPreferences(context)
            if (preferenceStore.getBooleanLocked("apk_config_privacy_policy", false)) {
                privacyPolicyType = preferenceStore.getInt(-1, "apk_config_privacy_policy_type")
            }
            if (privacyPolicyType != null && privacyPolicyType != -1) {
                var privacyPolicySource: String? = null
                if (preferenceStore.getBooleanLocked("apk_config_privacy_policy", false)) {
                    privacyPolicySource = preferenceStore.getStringLocked("apk_config_privacy_policy_source", null)
                }
                if (!StringUtil.isBlank(privacyPolicySource)) {
                    if (privacyPolicyType == 0) {
                        privacyPolicyUri = Uri.parse(privacyPolicySource)
                        if (StringUtil.isBlank(privacyPolicyUri!!.scheme)) {
                            privacyPolicyUri = Uri.parse(URLUtil.guessUrl(privacyPolicySource))
                        }
                    } else {
                        val appInfoAuthority = ContentProviderHelper.authority
                        privacyPolicyUri = if (AccountManager.isPrivacyPolicyEnabled(context, false)) {
                            UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT).authority(appInfoAuthority).appendPath("privacy_policy").build()
                        } else {
                            null
                        }
                    }
                }
            }
        }
        return privacyPolicyUri

    }

    /**
     * Allows getting the restricted network capability.
     * @param context [Context][android.content.Context]
     * @return [Int] representing the network capability value.
     */
    fun getRestrictedNetworkCapability(context: Context): Int {
        return AccountManager.getRestrictedNetworkCapability(context)
    }

    /**
     * Returns the different SIP (UDP, TCP) ports to be used
     * @param context [Context][android.content.Context]
     * @return [String] representing the list of SIP ports separated by coma.
     * @see .getSipPortsAsArray
     */
    fun getSipPorts(context: Context): String {
        return TextUtils.join(",", AccountManager.getSipPorts(context))
    }

    /**
     * Returns the different SIP (UDP, TCP) ports to be used
     * @param context [Context][android.content.Context]
     * @return [String[]][String] representing the list of SIP ports from the SDK configuration.
     * @see .getSipPorts
     */
    fun getSipPortsAsArray(context: Context): Array<String>? {
        return AccountManager.getSipPorts(context)
    }

    /**
     * Returns the support email from the SDK configuration
     * @param context [Context][android.content.Context].
     * @return [String] representing the support e-mail from the SDK configuration.
     */
    fun getSupportMail(context: Context): String? {
        val emailPreferenceStore = PreferenceStoreFactory.getPreferences(context)
        val pref = PreferenceStore.getPreferences(context)
        return emailPreferenceStore.getStringLocked("apk_config_support_email", pref.getStringLocked("support_mail", BuildConfig.APP_SUPPORT_EMAIL_ADDRESS))
    }

    /**
     * Allows to display the terms of use associated with the application if allowed
     * @param context [Context][android.content.Context]
     * @param defaultValue Boolean indicating if the terms of use are `enabled`/`disabled` by default
     * @param defaultTermsOfUseUri Default [Uri] to be used as fallback when `terms of use` is not available in the configuration.
     * @return [Uri] representing the application terms of use.
     */
    fun getTermOfUseUri(context: Context, defaultValue: Boolean, defaultTermsOfUseUri: Uri?): Uri? {
        var termsOfUseUri: Uri? = defaultTermsOfUseUri
        if (AccountManager.isTermOfUseEnabled(context, defaultValue)) {
            var termsOfUseType: Int? = null
            val preferenceStore = PreferenceStoreFactory.getPreferences(context)
            if (preferenceStore.getBooleanLocked("apk_config_term_of_use", false)) {
                termsOfUseType = preferenceStore.getInt(-1, "apk_config_term_of_use_type")
            }
            if (termsOfUseType != null && termsOfUseType != -1) {
                var termsOfUseSource: String? = null
                if (preferenceStore.getBooleanLocked("apk_config_term_of_use", false)) {
                    termsOfUseSource = preferenceStore.getStringLocked("apk_config_term_of_use_source", null)
                }
                if (!StringUtil.isBlank(termsOfUseSource)) {
                    if (termsOfUseType == 0) {
                        termsOfUseUri = Uri.parse(termsOfUseSource)
                        if (StringUtil.isBlank(termsOfUseUri!!.scheme)) {
                            termsOfUseUri = Uri.parse(URLUtil.guessUrl(termsOfUseSource))
                        }
                    } else {
                        val appInfoAuthority = ContentProviderHelper.authority
                        termsOfUseUri = if (AccountManager.isTermOfUseEnabled(context, false)) {
                            UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT).authority(appInfoAuthority).appendPath("term_of_use").build()
                        } else {
                            null
                        }
                    }
                }
            }
        }
        return termsOfUseUri

    }

    /**
     * Returns `true` if the `Always Connected` mode is enabled.
     * @param context [Context][android.content.Context]
     * @return [Boolean] value `true` if the app always connected mode is enabled otherwise `false`.
     */
    fun isAppAlwaysConnectedModeEnabled(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBooleanLocked("AlwaysConnected", false)
    }

    /**
     * Allows to know if `debug` mode is enabled in the application
     * @param context [Context][android.content.Context]
     * @param defaultValue Boolean indicating if the debug mode is `enabled`/`disabled` by default.
     * @return `true` if the debug mode is enabled, `false` if it is disabled
     */
    fun isDebugActionModeEnabled(context: Context, defaultValue: Boolean): Boolean {
        return PreferenceStoreFactory.getPreferences(context).getBooleanLocked("apk_config_debug_tools", defaultValue)
    }

    /**
     * Returns `true` if the dedicated network fallback is enabled, otherwise `false`.
     * A mobile network fallback can be provided in case the activated WiFi is not reliable internet source.
     * @param context [Context][android.content.Context]
     * @return [Boolean] value representing the dedicated net fallback enablement.
     */
    fun isDedicatedNetFallbackEnabled(context: Context): Boolean {
        return AccountManager.isDedicatedNetFallbackEnabled(context)
    }

    /**
     * Returns `true` if the sync via external user is allowed, otherwise `false`.
     * @param context [Context][android.content.Context]
     * @return  [Boolean] value `true` if the virality is enabled otherwise `false`.
     */
    fun isExternalUserInvitationAllowed(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBooleanLocked("AllowVirality", false)
    }

    /**
     * Allows to know if the fallback ports is enabled
     * @param context [Context][android.content.Context]
     * @return `true` if the fallback ports is enabled, `false` if it is disabled
     */
    fun isFallbackPortsEnabled(context: Context): Boolean {
        return AccountManager.isFallbackEnabled(context)
    }

    /**
     * Returns `true` if `guest` mode is enabled otherwise `false`.
     * @param context [Context][android.content.Context]
     * @return [Boolean] value`true` if the application is used in guest mode otherwise `false`.
     */
    fun isGuest(context: Context): Boolean {
        return AccountManager.isGuest(context)
    }

    /**
     * Check if the user installation has finished without getting a sim card.
     * @param context [Context][android.content.Context]
     * @return `true` if the installation has finished without getting a SIM card, `false` if it has been correctly installed
     */
    fun isInstallationDoneWithoutSIM(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBooleanLocked("no_sim_card_installation", false)
    }

    /**
     * Returns `true` if the invitation by email is enabled otherwise `false`.
     * @param context [Context][android.content.Context]
     * @return [Boolean] value `true` if the invitation by email is enabled otherwise `false`.
     */
    fun isInvitationByEmailEnabled(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBooleanLocked("EmailEnabled", false)
    }

    /**
     * Returns `true` if the invitation by SMS is enabled otherwise `false`.
     * @param context   [Context][android.content.Context]
     * @return [Boolean] value `true` if the invitation by SMS is enabled otherwise `false`.
     */
    fun isInvitationBySMSEnabled(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBooleanLocked("SmsEnabled", false)
    }

    /**
     * Returns `true` if the login is done via NFC otherwise return `false`.
     * @param context [Context][android.content.Context]
     * @return [Boolean] value `true` if login is done via NFC otherwise return `false`.
     */
    fun isLoginFromNfc(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBooleanLocked("login_from_nfc", false)
    }

    /**
     * Returns`true` if the logout feature is enabled in the application otherwise `false`.
     *
     * The parameter defaultValue passed serves as fallback, in case the logout feature is not specified in the configuration.
     * @param context [Context][android.content.Context]
     * @param defaultValue Default [Boolean] value to be used as fallback if the value of the logout is not specified in the configuration.
     * @return [Boolean] value  `true` if the logout feature is enabled otherwise `false`.
     */
    fun isLogoutEnabled(context: Context, defaultValue: Boolean): Boolean {
        return PreferenceStoreFactory.getPreferences(context).getBooleanLocked("apk_config_logout", defaultValue)
    }

    /**
     * Returns `true` if the new application version notification is enabled otherwise `false`.
     * @param context [Context][android.content.Context]
     * @return [Boolean] value `true` if the app notification is enabled otherwise `false`.
     */
    fun isNewAppVersionNotificationEnabled(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBooleanLocked("NewAppVersionNotification", BuildConfig.NEW_APP_VERSION_NOTIFICATION)
    }

    /**
     * Allows to know if the online help is enabled or disabled
     *
     * The parameter defaultValue passed serves as fallback, in case the online help is not specified in the configuration.
     * @param context [Context][android.content.Context]
     * @param defaultValue   [Boolean] value representing the default online help enablement.
     * @return `true` if the online help is enabled, `false` if it is disabled
     */
    fun isOnlineHelpEnabled(context: Context, defaultValue: Boolean): Boolean {
        return AccountManager.isOnlineHelpEnabled(context, defaultValue)
    }

    /**
     * Allows to know if the privacy policy is enabled or disabled
     * @param context   [Context][android.content.Context]
     * @param defaultValue Default [Boolean] value representing the privacy policy enablement.
     * @return `true` if the privacy policy is enabled, `false` if it is disabled
     */
    fun isPrivacyPolicyEnabled(context: Context, defaultValue: Boolean): Boolean {
        return AccountManager.isPrivacyPolicyEnabled(context, defaultValue)
    }

    /**
     * Returns a Boolean value to know if the Secure Storage Checker is enabled/disabled
     * @param context [Context][android.content.Context]
     * @return `true` if secure storage checker is enabled, `false` if it is disabled
     */
    fun isSecureStorageCheckerEnabled(context: Context): Boolean {
        return AccountManager.isDiskEncryptionCheckEnabled(context)
    }

    /**
     * Returns `true` if the TLS is enabled for ArcGIS map provider otherwise `false`.
     *
     * The parameter defaultValue passed serves as fallback, in case the `ArcGisMap TLS` value is not specified in the configuration.
     * @param context   [Context][android.content.Context]
     * @param defaultValue Default [Boolean] value to be used as fallback if the value of the TLS is not specified in the configuration.
     * @return [Boolean] value `true` if the TLS is enabled for ArcGIS map provider otherwise `false`.
     */
    fun isTLSEnabledForArcGIS(context: Context, defaultValue: Boolean): Boolean {
        return AccountManager.isArcgisUseTlsEnabled(context, defaultValue)
    }

    /**
     * Returns `true` if the TLS is enabled and allowed for Open Street Map provider otherwise `false`.
     * The parameter defaultValue passed serves as fallback, in case the `OsmMap TLS` value is not specified in the configuration.
     * @param context [Context][android.content.Context]
     * @param defaultValue Default [Boolean] value to be used as fallback if the value of the TLS is not specified in the configuration.
     * @return [Boolean] value `true` if the TLS is enabled for OSM map provider otherwise `false`.
     */
    fun isTLSEnabledForOSM(context: Context, defaultValue: Boolean): Boolean {
        return AccountManager.isOsmUseTlsEnabled(context, defaultValue)
    }

    /**
     * Allows to know if the terms of use are enabled or disabled
     * @param context   [Context][android.content.Context]
     * @param defaultValue Boolean indicating if the terms of use are `enabled`/`disabled` by default
     * @return `true` if the terms of use are enabled, `false` if it is disabled
     */
    fun isTermOfUseEnabled(context: Context, defaultValue: Boolean): Boolean {
        return AccountManager.isTermOfUseEnabled(context, defaultValue)
    }

    /**
     * Allows to check if the current logged in user is authenticated.
     * @param context [Context][android.content.Context]
     * @return `true` if the user is authenticated, `false` if it is not
     */
    fun isUserAuthenticated(context: Context): Boolean {
        return AccountManager.isUserAuthenticated(context)
    }

    /**
     * Allows to check if the current logged in user is authenticated and synchronized.
     * @param context   [Context][android.content.Context]
     * @return `true` if the user is authenticated, `false` if it is not
     */
    fun isUserAuthenticatedAndAccountSynced(context: Context): Boolean {
        return AccountManager.isAuthenticatedAndSynchronized(context)
    }

    /**
     * Allows to know if the vulnerability checker is enabled or disabled
     * @param context [Context][android.content.Context]
     * @return `true` if the vulnerability checker is enabled, `false` if it is disabled
     */
    fun isVulnerabilityCheckerEnabled(context: Context): Boolean {
        return AccountManager.isVulnerabilityCheckEnabled(context)
    }

    /**
     * Used to terminate the current user connection
     *
     * @param context [Context][android.content.Context]
     * @param back  use to get disconnection information
     */
    fun localDisconnect(context: Context, back: STWDisconnectCallBack?) {
        val wrapper = LocalDisconnectCallback(AccountManager, context, back)

        val serviceRequest = ServiceRequest(context, 4)
        val responseResolver = ResponseResolver(false)

        SipManager.getInstance().addRequest(RequestContext(serviceRequest, wrapper, responseResolver))
    }

    /**
     * If QUICK authentication, this method only link the `activation code` to the current account and add the account to the organization;
     * If NORMAL authentication, this method lets a registered user login using his phone number (or his uri) and his account creation password
     * @param context   application [Context][android.content.Context]
     * @param loginType represents the login type either NORMAL or QUICK authentication
     * @param credential activation code for QUICK authentication, or password for NORMAL authentication
     * @param callback  to be used to notify the login process result.
     */
    @Throws(MalformedURLException::class, IllegalArgumentException::class)
    fun login(context: Context, loginType: Int, credential: String?, callback: CompletionCallback?) {
        login(context, loginType, credential, false, callback)
    }

    /**
     * Logs in using the credential provided by the MDM server (after provisioning)
     *
     * @param context                  application [Context][android.content.Context]
     * @param activationCodeSimMessage sent by QR code
     * @param smsPhoneNumber           sent by sim card or by the QR code
     * @param companyId                sent by QR code
     * @param fqdn                     sent by QR code
     * @param back                     callback object contains login process result
     */
    fun loginWithMDM(context: Context, activationCodeSimMessage: String?, smsPhoneNumber: String?, companyId: String?, fqdn: String?, back: CompletionCallback?) {
        if (StringUtil.isBlank(fqdn)) {
            Logger.w(Pair.create("AccountManager", "loginWithMDM"), "AUTHENTICATION", "empty fqdn ")
            throw IllegalArgumentException(" could not connect with an empty fqdn")
        }
        if (StringUtil.isBlank(smsPhoneNumber)) {
            Logger.w(Pair.create("AccountManager", "loginWithMDM"), "AUTHENTICATION", "empty phoneNumber ")
            throw IllegalArgumentException(" could not connect with an empty phoneNumber")
        } else {
            val regex = "^(\\+)?\\d(?: ?\\d){0,29}$"
            if (!Pattern.compile(regex).matcher(smsPhoneNumber!!).matches()) {
                Logger.w(Pair.create("AccountManager", "register"), "AUTHENTICATION", "INVALID_PHONE_NUMBER ")
                if (back != null) {
                    if (AccountManager.usePhoneNumbers(context))
                        back.onError(STWAccountError(4, "INVALID_PHONE_NUMBER"))
                    else
                        back.onError(STWAccountError(60, "INVALID_USER_IDENTIFIER"))
                }
                return
            }
            val isoCode = CommonUtil.getRegionCode(smsPhoneNumber)
            PreferenceStore.getPreferences(context).putString("local_country_iso", isoCode)
        }

        if (StringUtil.isBlank(companyId)) {
            Logger.w(Pair.create("AccountManager", "loginWithMDM"), "AUTHENTICATION", "empty companyId ")
            throw IllegalArgumentException(" could not connect with an empty companyId")
        }
        if (StringUtil.isBlank(activationCodeSimMessage)) {
            Logger.w(Pair.create("AccountManager", "loginWithActivationCode"), "AUTHENTICATION", "empty activationCode ")
            throw IllegalArgumentException(" could not connect with an empty activation code")
        }

        FallbackServerManager.resetFqdns(fqdn)
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("companyId", companyId)

        //remove plus signs, in order to make phone number ready to use
        val phoneNumberFiltered = smsPhoneNumber.replace("\\+".toRegex(), "")
        AccountManager.userName = phoneNumberFiltered
        PreferenceStore.getPreferences(context).putString("user_name", phoneNumberFiltered)

        Logger.d(Pair.create("Authenticator", "completeLogin"), "AUTHENTICATION", " complete login")
        Authenticator.INSTANCE.firstConnection(context, true, activationCodeSimMessage, back)
    }

    /**
     * Allows to logout the user from the application
     * @param context   [Context][android.content.Context]
     * @param informAdmin   [Boolean] representing whether or not the server will be informed about the logout
     * @param back  to be used to notify the logout result
     */
    fun logout(context: Context, informAdmin: Boolean, back: LogoutCallBack?) {
        Logger.d(Pair.create("AccountManager", "launchLogoutProcess"), "SETTINGS|SETTINGS_USER", ConfigurationTextHelper.translate(" logout process called with informAdmin ", informAdmin))
        if (informAdmin) {
            var isError = false
            val coreConfig = SdkEnvironment.sdkState
            val error = PreferenceStore.getPreferences(coreConfig.context).getStringLocked("company_error_reason", "")
            if (PreferenceStore.getPreferences(coreConfig.context).getBooleanLocked("openid_sip_error", false)
                    || !StringUtil.isBlank(error)) {
                isError = true
            }
            if (isError) {
                AccountManager.logout(context, back)
            } else {
                val isNetworkAvailable = NetworkManager.isConnected()
                LogHelper.logValue("click on Logout Button : isNetworkAvailable = ", isNetworkAvailable, STWLoggerHelper.LOGGER, Pair.create("AccountManager", "launchLogoutProcess"), "APPLICATION")

                if (!isNetworkAvailable) {
                    if (back != null) {
                        back.onError(STWAccountError(1, "NO_NETWORK_AVAILABLE"))
                    }
                } else {
                    val wrapper = LogoutCallbackHandler(AccountManager, context, back)
                    val serviceRequest = ServiceRequest(context, 2)
                    val responseResolver = ResponseResolver(false)
                    SipManager.getInstance().addRequest(RequestContext(serviceRequest, wrapper, responseResolver))
                }
            }
        } else {
            AccountManager.logout(context, back)
        }
    }

    /**
     * Returns `true` if the flag that requires the user to update the app is enabled otherwise `false`.
     * @param context   [Context][android.content.Context]
     * @return [Boolean] value `true` if the need for app update flag is enabled otherwise false.
     */
    fun needUpdateApp(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBooleanLocked("need_version_update", false)
    }

    /**
     * Register the application with the given company's identifier so it identifies automatically the server URL to initiate registration with,
     * knowing that this `Company ID` was assigned by the company.
     * @param context [Context][android.content.Context]
     * @param companyId [String] companyId represents Company ID, assigned by the company
     * @param callback  callback setting and displaying when the operation is successful or in case of error.
     */
    fun register(context: Context, companyId: String?, callback: RegisterOrganisationCallback?) {
        KeyStoreCipher.getInstance().clearKeys()
        AccountManager.userName = ""
        PreferenceStore.getPreferences(context).putString("user_name", "")
        SdkEnvironment.resetCaches()
        val isNetworkAvailable = NetworkManager.isConnected()
        Logger.d(Pair.create("AccountManager", "register"), "AUTHENTICATION", ConfigurationTextHelper.translate("isNetworkAvailable = ", isNetworkAvailable))

        if (!isNetworkAvailable) {
            Logger.w(Pair.create("AccountManager", "register"), "AUTHENTICATION", "NO_NETWORK_AVAILABLE ")
            if (callback != null) {
                callback.onError(STWAccountError(1, "NO_NETWORK_AVAILABLE"))
            }
        } else if (StringUtil.isBlank(companyId)) {
            Logger.w(Pair.create("AccountManager", "register"), "AUTHENTICATION", "INVALID_COMPANY_ID ")
            if (callback != null) {
                callback.onError(STWAccountError(3, "INVALID_COMPANY_ID"))
            }
        } else {
            PreferenceStore.getPreferences(context).putBoolean("login_use_company_id", true)
            Logger.d(Pair.create("Authenticator", "startRegistration"), "CONF_SERVICE", " registration process started")
            Authenticator.INSTANCE.startRegistration(context, null, companyId, callback)
        }
    }

    /**
     * Register for automatic disconnect listener
     * in order to know when device is in not active state
     * @param listener [STWAutomaticDisconnectListener] that handles the automatic disconnect callbacks.
     */
    fun registerForAutomaticDisconnectListener(listener: STWAutomaticDisconnectListener?) {
        if (listener != null) {
            AccountManager.automaticDisconnectListeners.add(listener)
        }
    }

    /**
     * Used to register to the account session state callback
     * to get local/remote disconnect and sip not authenticated callback
     */
    fun registerToAccountSessionState(back: STWAccountSessionCallback?) {
        if (back != null) {
            AccountManager.sessionCallbacks.add(back)
        }
    }

    /**
     * Allows the client to register to incoming application versionning events.
     *
     * Once an application status becomes different from a previous one, the listener is notified with the new status.
     * @param listener [STWAppVersionListener] to be notified of application version changes.
     */
    fun registerToAppVersionChanges(listener: STWAppVersionListener?) {
        if (listener != null) {
            AccountManager.registrationCallbacks.add(listener)
        }
    }

    /**
     * Used to register a listener for external user events.
     * @param listener [STWExternalUserListener] object managing the external user callback.
     */
    fun registerToExternalUserEvents(listener: STWExternalUserListener?) {
        if (listener != null) {
            AccountManager.logoutCallbacks.add(listener)
        }
    }

    /**
     * Registers a callback to be notified when the current user is incorporated as a guest
     * @param listener [STWIncorporateGuestListener] instance to be triggered when current user is incorporated
     */
    fun registerToIncorporateGuestListener(listener: STWIncorporateGuestListener?) {
        if (listener != null) {
            AccountManager.loginCallbacks.add(listener)
        }
    }

    /**
     * Register the user with the given phone number.
     *
     *
     * if [usePhoneNumbers] is `true`, then the user data validation is a phone number on an internal numbering plan
     * @param context [Context][android.content.Context]
     * @param phone string use as communication identifier
     * @param back  register watcher
     */
    fun <R : RegistrationCallback> registerUser(context: Context, phone: String?, back: R?) {
        KeyStoreCipher.getInstance().clearKeys()

        SdkEnvironment.resetCaches()

        val isNetworkAvailable = NetworkManager.isConnected()
        Logger.d(Pair.create("AccountManager", "register"), "AUTHENTICATION", ConfigurationTextHelper.translate("isNetworkAvailable = ", isNetworkAvailable))

        if (!isNetworkAvailable) {
            Logger.w(Pair.create("AccountManager", "register"), "AUTHENTICATION", "NO_NETWORK_AVAILABLE ")
            if (back != null) {
                back.onError(STWAccountError(1, "NO_NETWORK_AVAILABLE"))
            }
        } else if (StringUtil.isBlank(phone)) {
            Logger.w(Pair.create("AccountManager", "register"), "AUTHENTICATION", "EMPTY_PHONE_NUMBER, EMPTY_USER_ID")
            if (back != null) {
                if (AccountManager.usePhoneNumbers(context))
                    back.onError(STWAccountError(5, "EMPTY_PHONE_NUMBER"))
                else
                    back.onError(STWAccountError(61, "EMPTY_USER_ID"))
            }
        } else {
            PreferenceStore.getPreferences(context).putString("login_use_company_id", java.lang.Boolean.FALSE.toString())

            //Regex used to check phone number length, at most 30 digits.
            //It also ensures that '+' or numbers only put first in the phone number
            val regex = "^(\\+)?\\d(?: ?\\d){0,29}$"
            if (!Pattern.compile(regex).matcher(phone!!).matches()) {
                Logger.w(Pair.create("AccountManager", "register"), "AUTHENTICATION", "INVALID_PHONE_NUMBER ")
                if (back != null) {
                    if (AccountManager.usePhoneNumbers(context))
                        back.onError(STWAccountError(4, "INVALID_PHONE_NUMBER"))
                    else
                        back.onError(STWAccountError(60, "INVALID_USER_IDENTIFIER"))
                }
            } else {
                val isoCode = CommonUtil.getRegionCode(phone)
                PreferenceStore.getPreferences(context).putString("local_country_iso", isoCode)
                CommonUtil.updateNoSimCardFlag(context)
                if (!PreferenceStoreFactory.getPreferences(context).isPushRegistered) {
                    PushNotifManager.checkPushRegistrationStatus(context, FcmTokenErrorCallback(back, 1))
                    PushNotifManager.registerPushNotif(context)
                }
                Authenticator.INSTANCE.startRegistration(context, phone, null, back)
            }
        }
    }

    /**
     * Reset application data.
     * @param back  call back to be notified when reset process is done or in case of error.
     */
    fun resetApplicationData(back: ResetAppDataCallBack?) {
        ExecutorHolder.executor.execute(SubscriberStatusTask(back))
    }

    /**
     * Returns `true` if the user profile is in synch with the other devices otherwise `false`.
     * @param context   [Context][android.content.Context]
     * @return [Boolean] value `true` if the user is synched with other devices otherwise `false`.
     */
    fun synchronizedWithOtherDevices(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBooleanLocked("SynchronizeWithOtherDevices", false)
    }

    /**
     * Unregister for automatic disconnect listener
     * @param listener [STWAutomaticDisconnectListener] that handles the automatic disconnect callbacks.
     */
    fun unregisterForAutomaticDisconnectListener(listener: STWAutomaticDisconnectListener?) {
        if (listener != null) {
            AccountManager.automaticDisconnectListeners.remove(listener)
        }
    }

    /**
     * Allows to unregister the given listener from disconnected user feature changes
     * @param listener [STWDisconnectedUserFeatureChangedListener]
     */
    fun unregisterForDisconnectedUserFeatureChanged(listener: STWDisconnectedUserFeatureChangedListener?) {
        val notifier = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            notifier.clientListeners.remove(listener)
        }
    }

    /**
     * Used to unregister to the account session state callback
     */
    fun unregisterFromAccountSessionState(back: STWAccountSessionCallback?) {
        if (back != null) {
            AccountManager.sessionCallbacks.remove(back)
        }
    }

    /**
     * Used to unregister from a listener for external user events.
     * @param listener [STWExternalUserListener] object managing the external user callback.
     */
    fun unregisterFromExternalUserEvents(listener: STWExternalUserListener?) {
        if (!AccountManager.logoutCallbacks.isEmpty() && listener != null) {
            AccountManager.logoutCallbacks.remove(listener)
        }
    }

    /**
     * remove a callback to be notified when the current user is incorporated as a guest
     * @param listener [STWIncorporateGuestListener] instance to be triggered when current user is incorporated
     */
    fun unregisterFromIncorporateGuestListener(listener: STWIncorporateGuestListener?) {
        if (!AccountManager.loginCallbacks.isEmpty() && listener != null) {
            AccountManager.loginCallbacks.remove(listener)
        }
    }

    /**
     * Allows the client to unregister to incoming application versionning events.
     *
     * @param listener [STWAppVersionListener] to be removed.
     */
    fun unregisterToAppVersionChanges(listener: STWAppVersionListener?) {
        if (listener != null) {
            AccountManager.registrationCallbacks.remove(listener)
        }
    }

    /**
     * Returns `true` if user authentication is done using Phone Numbers `false` if is is done using user login
     * @param context   [Context][android.content.Context]
     * @return [Boolean] value `true` if the user authentication is done using phone numbers otherwise 'false'.
     */
    fun usePhoneNumbers(context: Context): Boolean {
        return AccountManager.usePhoneNumbers(context)
    }

    /**
     * If QUICK authentication, this method only link the `activation code` to the current account and add the account to the organization;
     * If NORMAL authentication, this method lets a registered user login using his phone number (or his uri) and his account creation password
     * @param context   application [Context][android.content.Context]
     * @param loginType login type represents QUICK or NORMAL authentication
     * @param credential activation code for QUICK authentication, or password for NORMAL authentication
     * @param fromNfc   whether the login is done via NFC
     * @param back  to be used to notify the login process result.
     */
    @Throws(MalformedURLException::class, IllegalArgumentException::class)
    fun login(context: Context, loginType: Int, credential: String?, fromNfc: Boolean, back: CompletionCallback?) {
        if (!PreferenceStore.getPreferences(context).getBooleanLocked("first_cug_frequent_received", false)) {
            PreferenceStore.getPreferences(context).putBoolean("first_cug_frequent_received", true)
        }
        PreferenceStore.getPreferences(context).putBoolean("login_from_nfc", fromNfc)
        //After completing the registration, the username is persisted.
        if (loginType == 1) {
            val companyId = PreferenceStore.getPreferences(context).getStringLocked("companyId", "")
            if (StringUtil.anyBlank(companyId, AccountManager.getUserName(context))) {
                Logger.w(Pair.create("AccountManager", "loginWithLink"), "AUTHENTICATION", "trying to login before registration")
                throw IllegalStateException(" could not login before completing registration")
            }
            if (StringUtil.isBlank(credential)) {
                Logger.w(Pair.create("AccountManager", "loginWithLink"), "AUTHENTICATION", "empty link ")
                throw IllegalArgumentException(" could not connect with an empty link")
            }
            if (Authenticator.INSTANCE.state == 3) {
                if (back != null) {
                    back.onError(STWAccountError(27, "INCORRECT_LOGIN_TYPE"))
                }
            } else {
                val loginUrl = URL(credential)
                val host = loginUrl.host
                val expectedHost = SdkConfigurationManager.getInstance().getHostNameUrl(context)
                if (expectedHost != host) {
                    Logger.w(Pair.create("AccountManager", "loginWithLink"), "AUTHENTICATION", "configured host does not match the given link")
                    throw IllegalArgumentException("configured host does not match the given link")
                }

                var loginToken: String?
                val uri = Uri.parse(credential)
                if (uri == null) {
                    loginToken = null
                } else {
                    if (!StringUtil.isBlank(uri.toString()) && uri.toString().contains("+")) {
                        val newuri = Uri.parse(uri.toString().replace("+", "%2B"))
                        loginToken = newuri.getQueryParameter("pw")
                    } else {
                        loginToken = uri.getQueryParameter("pw")
                    }
                }

                if (StringUtil.isBlank(loginToken)) {
                    Logger.w(Pair.create("AccountManager", "loginWithLink"), "AUTHENTICATION", "wrong link")
                    throw IllegalArgumentException("wrong link")
                }

                if (Authenticator.INSTANCE.connecting) {
                    Authenticator.INSTANCE.connect(context, loginToken, back)
                } else if (Authenticator.INSTANCE.connected) {
                    if (Authenticator.INSTANCE.registering) {
                        val tabBytes = Base64.decode(loginToken, Base64.NO_WRAP)
                        loginToken = String(tabBytes)

                        // the token is XOR-ed with the stored pre-shared key
                        val current = PreferenceStore.getPreferences(context).getStringLocked("token_psk", "")
                        if (current != null) {
                            try {
                                val current_str = current.toCharArray()
                                val to_hash = loginToken!!.toCharArray()
                                val hashed = CharArray(to_hash.size)

                                val current_length = current_str.size
                                for (i in to_hash.indices) {
                                    hashed[i] = (to_hash[i].toInt() xor current_str[i % current_length].toInt()).toChar()
                                }

                                loginToken = String(hashed)

                            } catch (e: Exception) {
                                loginToken = null
                            }
                        } else {
                            loginToken = null
                        }
                    }

                    Logger.d(Pair.create("Authenticator", "completeLogin"), "AUTHENTICATION", " complete login")
                    Authenticator.INSTANCE.firstConnection(context, true, loginToken, back)
                } else {
                    Authenticator.INSTANCE.connect(context, loginToken, back)
                }

            }
        } else {
            //After completing the registration, the username is persisted.
            val companyId = PreferenceStore.getPreferences(context).getStringLocked("companyId", "")
            val userName = AccountManager.getUserName(context)
            val isLoginWithCompanyInit = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBooleanLocked("login_use_company_id", true)
            if (isLoginWithCompanyInit && StringUtil.anyBlank(companyId, userName) || !isLoginWithCompanyInit && StringUtil.isBlank(userName)) {
                Logger.w(Pair.create("AccountManager", "loginWithLink"), "AUTHENTICATION", "trying to login before registration")
                throw IllegalStateException(" could not login before completing registration")
            }
            if (StringUtil.isBlank(credential)) {
                Logger.w(Pair.create("AccountManager", "loginWithActivationCode"), "AUTHENTICATION", "empty activationCode ")
                throw IllegalArgumentException(" could not connect with an empty activation code")
            }

            if (Authenticator.INSTANCE.state == 1) {
                if (back != null) {
                    back.onError(STWAccountError(27, "INCORRECT_LOGIN_TYPE"))
                }
            } else {
                Logger.d(Pair.create("Authenticator", "completeLogin"), "AUTHENTICATION", " complete login")
                Authenticator.INSTANCE.firstConnection(context, true, credential, back)
            }
        }
    }

    /**
     * Allows getting the restricted network capability.
     * @param context [Context][android.content.Context]
     * @param defaultCapability Default [Int] representing the network capability.
     * @return [Int] representing the network capability value.
     */
    @Deprecated("")
    fun getRestrictedNetworkCapability(context: Context, defaultCapability: Int): Int {
        return AccountManager.getRestrictedNetworkCapability(context)
    }

    /**
     * Returns `true` if the dedicated network fallback is enabled, otherwise `false`.
     * A mobile network fallback can be provided in case the activated WiFi is not reliable internet source.
     * @param context [Context][android.content.Context]
     * @param isEnabledByDefault Default [Boolean] representing the dedicated net fallback enablement.
     * @return [Boolean] value representing the dedicated net fallback enablement.
     */
    @Deprecated("")
    fun isDedicatedNetFallbackEnabled(context: Context, isEnabledByDefault: Boolean): Boolean {
        return AccountManager.isDedicatedNetFallbackEnabled(context)
    }

    /**
     * Registers the user with the given identifier and secret.
     * @param context [Context][android.content.Context]
     * @param userId  user identifier
     * @param secret  user secret
     * @param back    register watcher
     */
    fun <R : RegistrationCallback> register(context: Context, userId: String?, secret: String?, back: R?) {
        AccountManager.register(context, userId, secret, back)
    }

    companion object {

        private val sInstance = STWAccountManager()

        /**
         * allows to get an instant of STWAccountManager.
         * @return [STWAccountManager] object.
         */
        @JvmStatic
        fun getInstance(): STWAccountManager {
            return sInstance
        }
    }
}
