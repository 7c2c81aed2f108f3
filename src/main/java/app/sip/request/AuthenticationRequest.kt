/*
 * Builds a REGISTER request in one of two modes, chosen by the constructor: mode 1 creates a new
 * account and mode 0 authenticates. Mode 1 needs a device id and a stored host name before it
 * exists. Every override switches on mode to choose the request code and to write JSON body fields
 * and headers from preferences, build data and SDK state. Mode 1 may generate and store a PSK
 * token and attaches an OpenID token. Mode 0 reports notification, always-connected and
 * sync-timestamp state. Building the mode 0 headers first runs the version upgrade check, which
 * can reset stored timestamps and migrate database rows before those values are read into the
 * headers.
 */
package app.sip.request

import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Pair
import app.async.tasks.SdkConfigurationManager
import app.db2.DatabaseManager
import app.di.PreferenceStore
import app.media.DateUtil
import app.media.MimeTypes
import app.media.StringUtil
import app.oidc.AuthStateManager
import net.openid.appauth.AuthState
import com.dormeren.smartms.lib.core.api.account.AccountErrorMessageFormatter
import com.dormeren.smartms.lib.core.api.environment.app.ICoreUpgradeCallback
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import com.dormeren.smartms.lib.core.data.sync.item.CloudStorageSettings
import com.dormeren.smartms.lib.core.data.sync.item.IntPreferenceWriter
import com.dormeren.smartms.lib.core.exception.InvalidStateException
import com.dormeren.smartms.lib.core.service.AlwaysConnectedNotificationManager
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import core.SdkEnvironment
import app.contacts.LocalDao
import database.DatabaseProvider
import java.security.SecureRandom
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import app.prefs.PreferenceStoreFactory
import app.resources.ResourceProvider
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings

/**
 * REGISTER request, sent either for the authentication (mode 0) or for a new account (mode 1).
 */
class AuthenticationRequest : BaseRequest {
    /**
     * Fixed at construction: 0 from the context-only constructor, 1 from the four-argument one.
     * Every override below treats any value other than 1 as the authentication case.
     */
    @JvmField val mode: Int
    /**
     * In mode 1 this is built from the http scheme, the stored host name and the provisioning
     * path, then sent in the body as PasswordUrlScheme. Mode 0 sends it as the Password header and
     * leaves it null unless a caller assigns the public field.
     */
    @JvmField var provisioningUrl: String? = null
    @JvmField var deviceId: String? = null
    /**
     * Picks the confirmation variant of RegisterType in both modes: "FirstConnectionConfirmation"
     * instead of "FirstConnection" in mode 1, "AuthenticationConfirmation" instead of
     * "Authentication" in mode 0.
     */
    @JvmField var confirmation: Boolean = false
    /**
     * Mode 1 sends it as AuthenticationToken when non-blank and falls back to a generated PSK
     * otherwise. Mode 0 sends it as NotificationToken and requires it to be non-null.
     */
    @JvmField var authenticationToken: String? = null

    /**
     * Authentication mode. deviceId, the token and the provisioning URL stay null, and
     * confirmation stays false, until a caller sets the public fields.
     */
    constructor(context: Context) : super(context) {
        mode = 0
    }

    /**
     * New-account mode. Both checks run before any optional field is assigned, so a throwing
     * constructor never returns a half-filled request.
     */
    constructor(context: Context, deviceId: String?, authenticationToken: String?, isAuthenticationConfirmation: Boolean) : super(context) {
        mode = 1

        // A blank or null device id is rejected with a RuntimeException before the host name is
        // read.
        if (StringUtil.isBlank(deviceId)) {
            Logger.e(Pair.create("NewAccountRequest", "NewAccountRequest"), "SIP|SIP_REQUEST", "out of request param")
            throw RuntimeException("out of request param")
        }
        val url = StringBuilder(HTTP_SCHEME)
        // Without a stored host name no provisioning URL can be formed, so the else branch throws
        // InvalidStateException rather than producing a request with no address.
        val hostName = PreferenceStoreFactory.getPreferences(context).getStringLocked("config_url_hostname", null)
        if (!StringUtil.isBlank(hostName)) {
            provisioningUrl =
                AccountErrorMessageFormatter.formatMessage(url, hostName, PROVISIONING_PATH)
            // The device id, confirmation flag and token are only stored once the host name check
            // has passed.
            this.deviceId = deviceId
            this.confirmation = isAuthenticationConfirmation
            this.authenticationToken = authenticationToken
        } else {
            val message = "The host name URL is not specified. Please put this config first"
            Logger.w(Pair.create("SDKConfigurationManager", "getHostNameUrl"), "CONFIGURATION", message)
            throw InvalidStateException(message)
        }
    }

    /**
     * Both branches return "REGISTER", so the channel is the same whatever the mode.
     */
    override fun getChannel(): String {
        when (mode) {
            1 -> return REGISTER_METHOD
            else -> return REGISTER_METHOD
        }
    }

    /**
     * Protocol version 2 is returned for either mode.
     */
    override fun getProtocolVersion(): Int {
        when(mode) {
            1 -> return 2
            else -> return 2
        }
    }

    /**
     * The one getter whose value depends on the mode: 19 for a new account, 3 for authentication.
     */
    override fun getRequestCode(): Int {
        when(mode) {
            1 -> return 19
            else -> return 3
        }
    }

    /**
     * Writes the body for the current mode. A JSONException in either branch is logged or printed
     * and swallowed, so fields put before the failure remain in the object and later ones are
     * missing.
     */
    override fun fillBodyParam(json: JSONObject) {
        when (mode) {
            1 -> {
                val gcmRegistrationId = authenticationToken
                val localContext = context as Context

                // ISO language code of the default locale, for example "fr" on a device set to
                // French.
                val language = Locale.getDefault().language
                var passwordScheme: String?

                try {
                    json.put(JSON_DEVICE_OS, OS_VALUE)
                    json.put(JSON_LANGUAGE, language)
                    // passwordScheme first carries the provisioning URL for PasswordUrlScheme,
                    // then is reused to hold the generated PSK.
                    passwordScheme = provisioningUrl
                    json.put(JSON_PASSWORD_URL_SCHEME, passwordScheme)
                    json.put(
                        JSON_CLIENT_APPLICATION_NAME,
                        SdkEnvironment.sdkState.context.packageName
                    )

                    // NoSMSDevice mirrors the "no_sim_card_installation" preference, false when it
                    // is absent.
                    json.put(
                        JSON_NO_SMS_DEVICE, PreferenceStore
                            .getPreferences(localContext)
                            .getBooleanLocked(
                                "no_sim_card_installation",
                                false
                            )
                    )
                    // With no token, the server is told that secure authentication is available
                    // and receives a fresh PSK. With a token, only the token is sent and no PSK is
                    // made.
                    if (StringUtil.isBlank(gcmRegistrationId)) {
                        json.put(JSON_SECURE_AUTHENTICATION_AVAILABLE, true)
                        // random PSK token, kept in the preferences and sent to the server
                        val random = SecureRandom()
                        // Each of the 20 characters is drawn with SecureRandom from the 62-symbol
                        // alphabet of lower-case letters, digits and upper-case letters, giving
                        // 62^20 possible tokens.
                        val psk = CharArray(
                            NB_CARACT_PSK
                        )
                        for (i in 0 until NB_CARACT_PSK) {
                            psk[i] = PSK_AUTHORIZED_CHARACTERS[random.nextInt(
                                PSK_AUTHORIZED_CHARACTERS.length
                            )]
                        }
                        passwordScheme = String(psk)
                        // The copy stored under "token_psk" and the TokenPSK field hold the same
                        // string; a new PSK replaces any earlier one on each fill.
                        PreferenceStore.getPreferences(localContext)
                            .putString("token_psk", passwordScheme)
                        json.put(JSON_TOKEN_PSK, passwordScheme)
                    } else {
                        json.put(JSON_AUTHENTICATION_TOKEN, gcmRegistrationId)
                    }
                    // GetActivationCode is always true in mode 1.
                    json.put(JSON_GET_ACTIVATION_CODE, true)
                    // Read with an empty default; a blank id, including that default, keeps
                    // OrganizationIdentifier out of the body.
                    val organizationId = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                        .getStringLocked("companyId", "")
                    if (!StringUtil.isBlank(organizationId)) {
                        json.put(JSON_ORGANIZATION_ID, organizationId) // add organization ID
                    }
                    // add OpenID token if not null or empty
                    val pref = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context)
                    // load the auth state from the preferences when it is not cached yet
                    var authState = AuthStateManager.cachedAuthState
                    // The cached auth state is loaded from the serialized "oidc_auth_state"
                    // preference only when the cache is empty. A missing preference leaves both
                    // the cache and authState null.
                    if (authState == null) {
                        val cachedAuthState = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context)
                            .getStringLocked(
                                "oidc_auth_state",
                                null
                            )
                        if (cachedAuthState != null) {
                            // AuthState.jsonDeserialize throws JSONException on malformed stored
                            // state. The catch below swallows it, which skips the OpenID token.
                            AuthStateManager.cachedAuthState = AuthState.jsonDeserialize(cachedAuthState)
                        }
                        authState = AuthStateManager.cachedAuthState
                    }
                    // A stored "oidc_access_token" preference takes priority. The auth state's
                    // access token is only the default used when that preference is absent.
                    val OIDCToken = pref.getStringLocked(
                        "oidc_access_token",
                        if (authState != null) authState.accessToken else null
                    )
                    // A null or blank token keeps OpenIdToken out of the body.
                    if (!StringUtil.isBlank(OIDCToken)) {
                        json.put(JSON_OPEN_ID_TOKEN, OIDCToken)
                    }
                } catch (e: JSONException) {
                    Logger.e(Pair.create("NewAccountRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "fillBodyParam exception")
                }
            }
            else -> {
                // In the authentication branch the token is required: the check below dereferences
                // it with !!.
                val notificationToken = authenticationToken
                val context = context as Context
                try {
                    // JSONObject.put with a null value removes the key, so a null token adds
                    // nothing here before failing below.
                    json.put(JSON_NOTIFICATION_TOKEN, notificationToken)
                    json.put(JSON_DEVICE_OS, OS_VALUE)
                    val sdkState = SdkEnvironment.sdkState
                    json.put(JSON_CLIENT_APPLICATION_NAME, sdkState.context.packageName)
                    // The operator is TelephonyManager.simOperator from the "phone" system
                    // service, the SIM's MCC+MNC string, or empty when no SIM is ready.
                    json.put(
                        JSON_OPERATOR,
                        (context.getSystemService("phone") as TelephonyManager).simOperator
                    )
                    json.put(
                        JSON_NO_SMS_DEVICE, PreferenceStore
                            .getPreferences(context)
                            .getBooleanLocked(
                                "no_sim_card_installation",
                                false
                            )
                    )
                    // Three inputs decide AlwaysConnected: the always-connected mode from
                    // preferences, the local "AlwaysConnected" flag, and whether notifications are
                    // available.
                    var alwaysConnectedModeFlavor = PreferenceStoreFactory.getPreferences(context).isAlwaysConnectedMode()
                    val localAlwaysConnected = PreferenceStore.getPreferences(sdkState.context)
                        .getBooleanLocked("AlwaysConnected", false)
                    // A null token throws NullPointerException, which the JSONException handler
                    // does not catch. The literal "NOTIFICATIONS_DISABLED" marks a device without
                    // push notifications.
                    val hasGCMRegistrationId = notificationToken!! != "NOTIFICATIONS_DISABLED"
                    Logger.d(
                        Pair.create("AuthenticationRequest", "fillBodyParam"),
                        "SIP|SIP_REQUEST",
                        " isAlwaysConnectedModeFlavor = $alwaysConnectedModeFlavor hasGCMRegistrationID = $hasGCMRegistrationId localAlwaysConnected = $localAlwaysConnected"
                    )
                    // Without notifications, the shared SDK configuration is also switched to
                    // always-connected, a change that outlives this request. The JSON value is
                    // then true whatever the preferences say; for example, both flags false with
                    // token "NOTIFICATIONS_DISABLED" still sends true.
                    if (!hasGCMRegistrationId) {
                        // without notifications the client has to stay connected
                        val configuration = SdkConfigurationManager.getInstance().configuration
                        if (configuration != null) {
                            configuration.alwaysConnectedMode = true
                        }
                        alwaysConnectedModeFlavor = true
                    }
                    json.put(
                        JSON_ALWAYS_CONNECTED,
                        alwaysConnectedModeFlavor || localAlwaysConnected
                    )
                    val interval = PreferenceStore
                        .getPreferences(context)
                        .getIntLocked(
                            AppResources.twentiethIntValue,
                            "custom_keepalive_interval"
                        )
                    // A stored value of -1 keeps CustomKeepAliveInterval out of the body; any
                    // other value is sent as an integer.
                    if (interval != -1) {
                        json.put(
                            JSON_CUSTOM_KEEP_ALIVE_INTERVAL, interval
                        )
                    }
                    // Spaces are removed and letters upper-cased in the default locale, so a model
                    // "Pixel 7 Pro" is sent as "PIXEL7PRO".
                    json.put(JSON_DEVICE_MODEL, Build.MODEL.replace(" ", "").uppercase(Locale.getDefault()))

                    json.put(JSON_DEVICE_OS_VERSION, Build.VERSION.RELEASE)

                    // The revision is the VERSION_CODE constant as text, "144107". This is the
                    // same value the upgrade check compares against the stored code.
                    val versionCode = VERSION_CODE.toString()
                    // Version name and type are fixed literals; the type becomes "RELEASE" after
                    // removing spaces and upper-casing.
                    val versionName = "4.2.5"
                    val type = "release"
                        .replace(" ", "").uppercase(Locale.getDefault())

                    json.put(
                        JSON_CLIENT_APPLICATION_VERSION,
                        versionName
                    )

                    json.put(
                        JSON_CLIENT_APPLICATION_REVISION,
                        versionCode
                    )

                    json.put(
                        JSON_CLIENT_APPLICATION_TYPE,
                        type
                    )
                    //Add flag setting from service provider
                    if (PreferenceStore.getPreferences(context)
                            .getBooleanLocked("login_from_nfc", false)
                    ) {
                        // Sent as the string "true", not a JSON boolean, and only when
                        // "login_from_nfc" is set; otherwise NFCLogin is left out.
                        json.put(JSON_CUSTOM_NFC_LOGIN, true.toString())
                    }

                    // add Device Configuration Timestamp
                    val deviceConfigurationTimestamp = PreferenceStore
                        .getPreferences(context)
                        .getLongLocked(0L, "DeviceConfigurationTimestamp")
                    // Debug mode is true when file log filtering is enabled. Otherwise it is true
                    // only when the SDK log level equals "DEBUG" exactly.
                    var isDebugModeEnabled= PreferenceStore.getPreferences(context)
                        .getBooleanLocked("enable_log_to_file_filter", false)

                    if (!isDebugModeEnabled){
                        isDebugModeEnabled = SdkConfigurationManager
                            .getLogLevel(context)
                            .equals(
                                "DEBUG"
                            )
                    }
                    json.put(JSON_DEVICE_CONFIGURATION_TIMESTAMP, deviceConfigurationTimestamp)
                    // Build.DISPLAY has its spaces removed but keeps its case, unlike the model.
                    json.put(JSON_DEVICE_FIRMWARE, Build.DISPLAY.replace(" ", ""))
                    Logger.d(
                        Pair.create("AuthenticationRequest", "fillBodyParam"),
                        "SIP|SIP_REQUEST",
                        " isDebugModeEnabled = $isDebugModeEnabled"
                    )
                    json.put(JSON_DEVICE_CONFIGURATION_DEBUG_MODE, isDebugModeEnabled)
                    // CugKmsTimestamp defaults to 0 when unset; an app upgrade resets the stored
                    // value.
                    json.put(JSON_CAG_TIMESTAMP,
                        PreferenceStore.getPreferences(context).getLongLocked(0L, "CugKmsTimestamp")
                    )

                } catch (e: JSONException) {
                    // Unlike mode 1, a JSON failure here is only printed, not sent to the logger.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Mode 1 sends just the protocol version, device id and register type. Any other mode
     * delegates to the full authentication header set.
     */
    override fun fillHeaderParam(headers: MutableMap<String, String?>) {
        when(mode) {
            1 -> {
                // The protocol version text comes from a string resource. Mode 0 reads the same
                // resource for CugProtocolVersion.
                val protocolVersion = (ResourceProvider.getInstance().resources as Resources).getString(2132017507)
                headers[PROTOCOL_VERSION_HEADER] = protocolVersion
                headers[DEVICE_ID_HEADER] = deviceId
                if (confirmation) {
                    headers[REGISTER_TYPE_HEADER] = FIRST_CONNECTION_CONFIRMATION_TYPE
                } else {
                    headers[REGISTER_TYPE_HEADER] = FIRST_CONNECTION_TYPE
                }
            }
            else -> {
                fillGCMParamsHeader(headers)
            }
        }
    }

    /**
     * Fills the mode 0 headers from preferences, string resources and notification counters.
     * Several keys depend on the company-id flag and on whether a first notification date is
     * stored.
     */
    private fun fillGCMParamsHeader(headers: MutableMap<String, String?>) {
        val localContext = context as Context
        // Runs first, because an upgrade resets the configuration version and CUG timestamps read
        // just below. The first authentication after an upgrade therefore reports "0" for them.
        refreshSWCoreVersionCode(localContext)
        // Falls back to a string-resource default only when no configuration version is stored;
        // after any upgrade the stored value is "0".
        var sDeviceLocalConfigurationVersion = PreferenceStore.getPreferences(localContext)
            .getStringLocked(
                "configuration_version",
                (ResourceProvider.getInstance().resources as Resources).getString(2132018812)
            )
        // Sent as "0" when no process templates timestamp is stored.
        val sProcessTemplatesTimestamp = PreferenceStore.getPreferences(localContext)
            .getStringLocked("ProcessTemplatesTimestamp", "0")

        val protocolVersion = (ResourceProvider.getInstance().resources as Resources).getString(2132017918)

        val myBusinessProtocolVersion = (ResourceProvider.getInstance().resources as Resources).getString(2132018437)


        //local Device date
        val localDeviceDate = DateUtil.formatIso8601Utc(Date())
        // RegisterType carries the confirmation variant when confirmation is true.
        if (confirmation) {
            headers[REGISTER_TYPE_HEADER] = AUTHENTICATION_CONFIRMATION_TYPE
        } else {
            headers[REGISTER_TYPE_HEADER] = AUTHENTICATION_TYPE
        }
        headers[PROTOCOL_VERSION_HEADER] = protocolVersion
        // In mode 0, provisioningUrl and deviceId are null unless assigned on the instance,
        // because the context-only constructor sets neither.
        headers[PASSWORD_HEADER] = provisioningUrl
        headers[DEVICE_ID_HEADER] = deviceId
        headers[PROCESS_TEMPLATES_TIMESTAMP_HEADER] = sProcessTemplatesTimestamp
        headers[MY_BUSINESS_PROTOCOL_VERSION_HEADER] = myBusinessProtocolVersion
        headers[DEVICE_CONFIGURATION_VERSION_HEADER] = sDeviceLocalConfigurationVersion
        headers["LocalDeviceDate"] = localDeviceDate
        headers["UseMessagePriority"] = true.toString()

        // Defaults to true, so the CUG and resync timestamp headers are included unless the
        // preference is explicitly false.
        val useCompanyId = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
            .getBooleanLocked("login_use_company_id", true)
        val versionProtocol = (ResourceProvider.getInstance().resources as Resources).getString(2132017507)
        headers[CUG_PROTOCOL_VERSION_HEADER] = versionProtocol


        if (useCompanyId) {
            // add CugSettingsFrequentTimestamp
            val cugSettingsFrequentFileTimeStamp = PreferenceStore.getPreferences(localContext).getStringLocked(
                "CugSettingsFrequentTimestamp",
                "0"
            )

            // add CugSettingsRareTimestamp
            val cugSettingsRareFileTimeStamp = PreferenceStore.getPreferences(localContext).getStringLocked(
                "CugSettingsRareTimestamp",
                "0"
            )

            // add CugGroupsTimestamp
            val cugGroupFileTimeStamp = PreferenceStore.getPreferences(localContext)
                .getStringLocked("CugGroupsTimestamp", "0")

            // add CugGroupsMembershipTimestamp
            val cugGroupMembershipFileTimeStamp = PreferenceStore.getPreferences(localContext)
                .getStringLocked("CugGroupsMembershipTimestamp", "0")

            // add CugSubscribersTimestamp
            val cugSubscriberFileTimeStamp = PreferenceStore.getPreferences(localContext).getStringLocked(
                "CugSubscribersTimestamp", "0")
            // Each CUG timestamp missing from preferences is sent as "0".
            headers[CUG_SETTINGS_FREQUENT_TIMESTAMP_HEADER] = cugSettingsFrequentFileTimeStamp
            headers[CUG_SETTINGS_RARE_TIMESTAMP_HEADER] = cugSettingsRareFileTimeStamp
            headers[CUG_GROUPS_TIMESTAMP_HEADER] = cugGroupFileTimeStamp
            headers[CUG_GROUPS_MEMBERSHIP_HEADER] = cugGroupMembershipFileTimeStamp
            headers[CUG_SUBSCRIBERS_TIMESTAMP_HEADER] = cugSubscriberFileTimeStamp


            // add resynchronize fields list
            val processesListRequest = PreferenceStore.getPreferences(localContext)
                .getBooleanLocked(
                    "sync_process_list",
                    true
                )
            // Log entry only; its tag pair names another class and has no effect on the headers.
            Logger.d(
                Pair.create("RoleIconProvider", "resetRoleIconTimestamp"),
                "ROLE_ICON",
                "get role icon timestamp"
            )
            // Role icon, rules package and user profile timestamps are read as longs defaulting to
            // 0 and sent as decimal text.
            val roleIconListTimestamp = PreferenceStore.getPreferences(localContext).getLongLocked(0L, RESYNCHRONIZE_ROLE_ICON_LIST)
            val myRulesPackageListTimestamp = PreferenceStore.getPreferences(localContext)
                .getLongLocked(
                    0L,
                    "MyRulesPackageListTimestamp"
                )
            val userProfileSettingsFileTimestamp =
                PreferenceStore.getPreferences(localContext).getLongLocked(
                    0L,
                    "UserProfileSettingsFileTimestamp"
                )
            // Sent as "true" or "false"; "true" when the preference is absent.
            headers[RESYNCHRONIZE_PROCESSES_LIST] = processesListRequest.toString()
            headers[RESYNCHRONIZE_ROLE_ICON_LIST] = roleIconListTimestamp.toString()
            headers[RESYNCHRONIZE_MY_RULES_PACKAGE_LIST] = myRulesPackageListTimestamp.toString()
            headers[RESYNCHRONIZE_USER_PROFILE_SETTINGS_LIST] =
                userProfileSettingsFileTimestamp.toString()
        }

        // add resynchronize fields list
        val conversationsListRequest = PreferenceStoreFactory.getPreferences(localContext).getBooleanLocked(
            "sync_conversation_list", true)

        // Sent whether or not the company id is used; "true" when the preference is absent.
        headers[RESYNCHRONIZE_CONVERSATIONS_LIST] = conversationsListRequest.toString()

        //     UnreadNoNotificationMessages
        val alwaysConnectedNotificationManager = AlwaysConnectedNotificationManager.getInstance()
        val silentMessageSize =
            AlwaysConnectedNotificationManager.getSilentMessageUUIDSize(localContext)
        Logger.i(
            Pair.create("AuthenticationRequest", "fillHeaderParam"),
            "SIP|SIP_REQUEST",
            ConfigurationLabelHelper.getLabel("unreadNoNotificationMessages :  ", silentMessageSize)
        )
        // A count of 0 or less is sent unchanged and any positive count collapses to 1: 0 gives
        // "0", 7 gives "1".
        headers[UNREAD_NO_NOTIFICATION_HEADER] = (if (silentMessageSize <= 0) silentMessageSize else 1).toString()

        //Date Of First Notification Received
        val preferences = PreferenceStore.getPreferences(localContext)
        val firstNotificationTimeStamp =
            preferences.getLongLocked(0L, "first_notification_received_date")
        Logger.d(
            Pair.create("AuthenticationRequest", "fillGCMParamsHeader"),
            "SIP|SIP_REQUEST",
            "fillGCMParamsHeader : fist gcm notification received date is $firstNotificationTimeStamp"
        )
        // 0 means no first notification date is stored. Neither the date header nor the
        // received-count header is then sent.
        if (firstNotificationTimeStamp != 0L) {
            // The stored value is treated as milliseconds since the epoch and formatted in ISO
            // 8601 UTC, like LocalDeviceDate.
            val date = DateUtil.formatIso8601Utc(
                Date(
                    firstNotificationTimeStamp
                )
            )
            Logger.d(
                Pair.create("AuthenticationRequest", "fillGCMParamsHeader"),
                "SIP|SIP_REQUEST",
                "fillGCMParamsHeader : formatted fist gcm message receive date is $date"
            )
            headers[DATE_OF_FIRST_NOTIFICATION_HEADER] = date

            //Number Of GCMNotification Received
            val numberOfNotificationsReceived = PreferenceStore
                .getPreferences(localContext)
                .getIntLocked(0, "notifications_received_count")
            Logger.d(
                Pair.create("AuthenticationRequest", "fillGCMParamsHeader"),
                "SIP|SIP_REQUEST",
                ConfigurationLabelHelper.getLabel(
                    "fillGCMParamsHeader : number of GCM notifications received count is ",
                    numberOfNotificationsReceived
                )
            )
            // The received count defaults to 0 and is only sent alongside the first-notification
            // date.
            headers[NUMBER_OF_NOTIFICATIONS_RECEIVED_HEADER] =
                numberOfNotificationsReceived.toString()
        }
    }

    // stores the current version code and migrates the local data when the application was upgraded
    private fun refreshSWCoreVersionCode(localContext: Context) {
        // 0 means no version code has been stored yet.
        val oldVersionCode = PreferenceStore.getPreferences(localContext).getIntLocked(0, "application_version_code_key")
        Logger.d(
            Pair.create("AppVersionCodeHelper", "refreshSWCoreVersionCode"),
            "APPLICATION",
            "Refresh Application Version : oldAppVersionCode is $oldVersionCode,currentAppVersionCode is $VERSION_CODE"
        )
        // On the first run the current code is stored without running any migration, so a fresh
        // install never triggers the upgrade steps.
        if (oldVersionCode == 0) {
            IntPreferenceWriter.putInt(PreferenceStore.getPreferences(localContext), VERSION_CODE, "application_version_code_key")
        } else if (oldVersionCode < VERSION_CODE) {
            // Reached only when the stored code is lower than VERSION_CODE; an equal or higher
            // stored code changes nothing.
            val sdkContext = SdkEnvironment.sdkState.context
            // The cloud storage quota request goes out before any migration runs.
            CloudStorageSettings.sendCloudStorageQuotaStatusRequest(sdkContext)
            handleUpgradeAppVersionCode(sdkContext, oldVersionCode)
            // The new code is stored only after all migrations return. A migration that throws
            // leaves the old code in place, so the steps run again on the next refresh.
            PreferenceStore.getPreferences(localContext)
                .putString("application_version_code_key", VERSION_CODE.toString())
            // After a completed upgrade the "need_version_update" flag is cleared.
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(localContext), false, "need_version_update")
        }
    }

    /**
     * Steps gated by thresholds on the old code run in order, interleaved with resets that run on
     * every upgrade. For example, from 15000 the 13990 and 14358 steps are skipped, while the
     * 15059 and 15267 steps, the common resets, and the 32324 and 30719 steps all run.
     */
    private fun handleUpgradeAppVersionCode(upgradeContext: Context, oldVersionCode: Int) {
        Logger.d(
            Pair.create("AppVersionCodeHelper", "handleUpgradeAppVersionCode"),
            "APPLICATION",
            "oldAppVersionCode = $oldVersionCode, currentAppVersionCode = $VERSION_CODE"
        )
        // Strictly below 13990; the other thresholds use less-or-equal.
        if (oldVersionCode < 13990) {
            Logger.d(
                Pair.create("ContactDataProvider", "resetContactsPictures"),
                "CONTACT|CONTACT_DB_OPERATION",
                "resetContactsPictures"
            )
            val contactsDatabase = DatabaseManager.getDatabase()
            val resetPicturesQuery = "UPDATE contacts SET photo_uri = '',picture_timestamp = '0' WHERE is_pushed = 1"
            Logger.d(
                Pair.create("LocalContactDao", "resetContactsPictures"),
                "CONTACT|CONTACT_DB_OPERATION",
                " Reset Contact Pictures query:$resetPicturesQuery"
            )
            // Clears photo URI and picture timestamp for pushed contacts, then empties the
            // in-memory contact cache so it does not keep pictures the table no longer holds.
            contactsDatabase.execSQL(resetPicturesQuery)
            ContactDataProvider.contactCache.clear()
        }
        // Only rows with exactly one of start and end time above '0' are reset. Start '5' with end
        // '0' is reset to both "0"; rows with both or neither set are left as they are.
        if (oldVersionCode <= 14358) {
            // reset the calls that have only a start or only an end time
            val voipDatabase = DatabaseProvider.getDatabase()
            val values = ContentValues()
            values.put("start_call_time", "0")
            values.put("end_call_time", "0")
            voipDatabase.update(
                "voip_session",
                0,
                values,
                " (  ( start_call_time > '0'  AND end_call_time <= '0'  )  OR  ( start_call_time <= '0'  AND end_call_time > '0'  )  ) ",
                arrayOf<String>()
            )
        }
        if (oldVersionCode <= 15059) {
            Logger.d(
                Pair.create("AppVersionCodeHelper", "handleUpgradeAppVersionCode"),
                "APPLICATION",
                "refreshSWCoreVersionCode : VERSION_CODE_FIX_DEVICE_ID"
            )
            // Only sets the "should_change_device_id" flag; nothing here acts on it.
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(upgradeContext), true, "should_change_device_id")
        }
        if (oldVersionCode <= 15267) {
            Logger.d(
                Pair.create("AppVersionCodeHelper", "handleUpgradeAppVersionCode"),
                "APPLICATION",
                " VERSION_CODE_FIX_ATTACHMENT_MIME_TYPE"
            )
            val attachments: ArrayList<Pair<Int, String?>>?
            val attachmentsDatabase = DatabaseManager.getDatabase()
            // Selects attachments that have a path, a status matching 5 and a null or empty mime
            // type.
            val attachmentsQuery =
                "select attachment_id , original_path from attachments where original_path not null                  and attachment_status like 5                 and  ( attachment_mime_type is null or attachment_mime_type = '') ;"
            Logger.d(
                Pair.create("UpgradeDao", "queryAttachmentsWithoutMimeType"),
                "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                "Get queryAttachmentsWithoutMimeType, sql : $attachmentsQuery"
            )
            val cursor: Cursor? = attachmentsDatabase.query(attachmentsQuery, null)
            if (cursor == null) {
                attachments = null
            } else {
                val foundAttachments = ArrayList<Pair<Int, String?>>()
                while (cursor.moveToNext()) {
                    val idColumnIndex = cursor.getColumnIndex("attachment_id")
                    // A missing column yields id 0 or a null path. Such rows, and rows with blank
                    // paths, are left out of the list.
                    val attachmentId = if (idColumnIndex >= 0) cursor.getInt(idColumnIndex) else 0
                    val pathColumnIndex = cursor.getColumnIndex("original_path")
                    val originalPath = if (pathColumnIndex >= 0) cursor.getString(pathColumnIndex) else null
                    if (attachmentId != 0 && !StringUtil.isBlank(originalPath)) {
                        foundAttachments.add(Pair.create(attachmentId, originalPath))
                    }
                }
                cursor.close()
                attachments = foundAttachments
            }
            for (pair in attachments!!) {
                val originalPath = pair.second
                if (!StringUtil.isBlank(originalPath)) {
                    // The extension is taken after the last dot, so "/files/report.final.pdf"
                    // gives "pdf". Paths without a dot are skipped.
                    val dotIndex = originalPath!!.lastIndexOf(".")
                    if (dotIndex >= 0) {
                        var extension = originalPath.substring(dotIndex)
                        if (!StringUtil.isBlank(extension)) {
                            extension = extension.replace(".", "")
                        }
                        val mimeType = MimeTypes.getMimeTypeFromExtension(extension)
                        if (!StringUtil.isBlank(mimeType)) {
                            val attachmentId: Int = pair.first
                            // Each matching attachment is reloaded by id and updated with only the
                            // mime type column.
                            val attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId.toString())
                            val values = PreferenceStore.contentValuesOf("attachment_mime_type", mimeType)
                            AttachmentDataProvider.getInstance().updateAttachment(upgradeContext, attachment, values)
                        }
                    }
                }
            }
        }
        // On every upgrade, whatever the old code, the CUG, KMS and rules package timestamps are
        // reset to "0". The next header build then reports them as "0".
        PreferenceStore.getPreferences(upgradeContext).putString("CugSettingsFrequentTimestamp", "0")
        PreferenceStore.getPreferences(upgradeContext).putString("CugSettingsRareTimestamp", "0")
        PreferenceStore.getPreferences(upgradeContext).putString("CugGroupsTimestamp", "0")
        PreferenceStore.getPreferences(upgradeContext).putString("CugGroupsMembershipTimestamp", "0")
        PreferenceStore.getPreferences(upgradeContext).putString("CugSubscribersTimestamp", "0")
        PreferenceStore.getPreferences(upgradeContext).putString("CugKmsTimestamp", 0L.toString())
        PreferenceStore.getPreferences(upgradeContext).putString("MyRulesPackageListTimestamp", 0L.toString())
        Logger.d(
            Pair.create("AppVersionCodeHelper", "handleUpgradeAppVersionCode"),
            "APPLICATION",
            "refresh Application Version : enable upgrade app, set CLOSED_USED_GROUPS_TIME_STAMP to 0"
        )
        PreferenceStore.getPreferences(upgradeContext).putString("ClosedUserGroupsTimestamp", "0")
        // Removes sync rows that have no file path, except those of type 3 or 4.
        DatabaseManager.getDatabase()
            .delete("sync", "sync_file_path is null AND sync_type <> 3 AND sync_type <> 4", arrayOf<Any>())
        LocalDao.deleteAllCugTypes(1)
        Logger.d(
            Pair.create("AppVersionCodeHelper", "handleUpgradeAppVersionCode"),
            "APPLICATION",
            "refresh Application Version : enable upgrade app, set SERVICE_CONFIGURATION_VERSION to 0"
        )
        // The configuration version becomes "0". fillGCMParamsHeader then sends it as
        // ClientConfigurationVersion instead of the resource default.
        PreferenceStore.getPreferences(upgradeContext).putString("configuration_version", "0")
        if (oldVersionCode <= 32324) {
            Logger.d(
                Pair.create("AppVersionCodeHelper", "handleUpgradeAppVersionCode"),
                "APPLICATION",
                " VERSION_CODE_FIX_EMERGENCY_RECIPIENT"
            )
            PreferenceStore.getPreferences(upgradeContext).putString("CugSettingsRareTimestamp", "0")
        }
        // For old codes up to 30719, the stored EmergencyAlertStatus (0 when absent) is copied
        // into the emergency message settings.
        if (oldVersionCode <= 30719) {
            Logger.d(
                Pair.create("AppVersionCodeHelper", "handleUpgradeAppVersionCode"),
                "APPLICATION",
                " copy old value of emergency alert status into Emergency message settings"
            )
            EmergencyMessageSettings.putEmergencyMessageType(
                PreferenceStore.getPreferences(upgradeContext).getLongLocked(0L, "EmergencyAlertStatus")
            )
        }
        // The optional SDK upgrade callback is told the old and new codes last, after every
        // migration has run.
        val upgradeCallback: ICoreUpgradeCallback? = SdkEnvironment.sdkState.coreUpgradeCallback
        if (upgradeCallback != null) {
            upgradeCallback.onSTWCoreUpgrade(oldVersionCode, VERSION_CODE)
        }
    }

    /**
     * Fixed field names, header names, register types and values shared by both modes.
     */
    private companion object {
        /**
         * The current build code, compared with the stored code to detect upgrades and sent as
         * ClientApplicationRevision.
         */
        const val VERSION_CODE: Int = 144107

        //CUG URLs :
        const val PROVISIONING_PATH: String = "/provisioning?pw=%password"
        //HTTP scheme
        const val HTTP_SCHEME: String = "http://"

        /**
         * Sent as DeviceOs in both modes.
         */
        const val OS_VALUE: String = "ANDROID"

        /**
         * Length of the PSK generated in mode 1 when no token is given.
         */
        const val NB_CARACT_PSK: Int = 20
        /**
         * 26 lower-case letters, 10 digits and 26 upper-case letters, 62 symbols in all; PSK
         * characters are picked from this string by index.
         */
        const val PSK_AUTHORIZED_CHARACTERS: String =
            "azertyuiopqsdfghjklmwxcvbn0123456789AZERTYUIOPQSDFGHJKLMWXCVBN"

        // fields keys
        const val JSON_NOTIFICATION_TOKEN: String = "NotificationToken"
        /**
         * Sent only in mode 0.
         */
        const val JSON_OPERATOR: String = "Operator"
        const val JSON_DEVICE_OS: String = "DeviceOs"
        const val JSON_LANGUAGE: String = "Language"
        /**
         * Carries the provisioning URL in mode 1.
         */
        const val JSON_PASSWORD_URL_SCHEME: String = "PasswordUrlScheme"
        const val JSON_AUTHENTICATION_TOKEN: String = "AuthenticationToken"
        const val JSON_SECURE_AUTHENTICATION_AVAILABLE: String = "SecureAuthenticationAvailable"
        /**
         * Holds the generated PSK, sent only when mode 1 has no token.
         */
        const val JSON_TOKEN_PSK: String = "TokenPSK"
        const val JSON_GET_ACTIVATION_CODE: String = "GetActivationCode"
        const val JSON_ORGANIZATION_ID: String = "OrganizationIdentifier"
        const val JSON_OPEN_ID_TOKEN: String = "OpenIdToken"
        const val JSON_CLIENT_APPLICATION_NAME: String = "ClientApplicationName"
        const val JSON_NO_SMS_DEVICE: String = "NoSMSDevice"
        const val JSON_ALWAYS_CONNECTED: String = "AlwaysConnected"
        const val JSON_CUSTOM_KEEP_ALIVE_INTERVAL: String = "CustomKeepAliveInterval"
        const val JSON_CLIENT_APPLICATION_VERSION: String = "ClientApplicationVersion"
        const val JSON_CLIENT_APPLICATION_REVISION: String = "ClientApplicationRevision"
        const val JSON_CLIENT_APPLICATION_TYPE: String = "ClientApplicationType"
        const val JSON_DEVICE_CONFIGURATION_TIMESTAMP: String = "DeviceConfigurationTimestamp"
        /**
         * Uses the same text as the preference key it is read from.
         */
        const val JSON_CAG_TIMESTAMP: String = "CugKmsTimestamp"
        const val JSON_DEVICE_FIRMWARE: String = "DeviceFirmware"
        const val JSON_DEVICE_CONFIGURATION_DEBUG_MODE: String = "DeviceConfigurationDebugMode"
        const val JSON_DEVICE_MODEL: String = "DeviceModel"
        const val JSON_DEVICE_OS_VERSION: String = "DeviceOsVersion"
        const val JSON_CUSTOM_NFC_LOGIN: String = "NFCLogin"

        // headers keys
        const val REGISTER_TYPE_HEADER: String = "RegisterType"
        /**
         * RegisterType values: the Authentication pair is used in mode 0, the FirstConnection pair
         * in mode 1.
         */
        const val AUTHENTICATION_TYPE: String = "Authentication"
        const val AUTHENTICATION_CONFIRMATION_TYPE: String = "AuthenticationConfirmation"
        const val FIRST_CONNECTION_TYPE: String = "FirstConnection"
        const val FIRST_CONNECTION_CONFIRMATION_TYPE: String = "FirstConnectionConfirmation"
        /**
         * Carries 0 or a negative count unchanged, and 1 for any positive count.
         */
        const val UNREAD_NO_NOTIFICATION_HEADER: String = "UnreadNoNotificationMessages"
        const val DATE_OF_FIRST_NOTIFICATION_HEADER: String = "FirstNotificationReceivedDate"
        const val NUMBER_OF_NOTIFICATIONS_RECEIVED_HEADER: String = "NotificationsReceivedCount"
        const val PASSWORD_HEADER: String = "Password"
        const val DEVICE_ID_HEADER: String = "DeviceId"
        const val PROTOCOL_VERSION_HEADER: String = "ProtocolVersion"

        //MYbusiness field key
        const val MY_BUSINESS_PROTOCOL_VERSION_HEADER: String = "MyBusinessProtocolVersion"
        const val PROCESS_TEMPLATES_TIMESTAMP_HEADER: String = "ProcessTemplatesTimestamp"
        const val DEVICE_CONFIGURATION_VERSION_HEADER: String = "ClientConfigurationVersion"
        /**
         * These resync headers carry booleans or timestamps as text.
         */
        const val RESYNCHRONIZE_PROCESSES_LIST: String = "ProcessesListRequest"
        const val RESYNCHRONIZE_CONVERSATIONS_LIST: String = "ConversationsListRequest"
        const val RESYNCHRONIZE_ROLE_ICON_LIST: String = "RoleIconListTimestamp"
        const val RESYNCHRONIZE_MY_RULES_PACKAGE_LIST: String = "MyRulesPackageListTimestamp"
        const val RESYNCHRONIZE_USER_PROFILE_SETTINGS_LIST: String =
            "UserProfileSettingsFileTimestamp"

        //CUG Key
        const val CUG_PROTOCOL_VERSION_HEADER: String = "CugProtocolVersion"
        const val CUG_SETTINGS_FREQUENT_TIMESTAMP_HEADER: String = "CugSettingsFrequentTimestamp"
        const val CUG_SETTINGS_RARE_TIMESTAMP_HEADER: String = "CugSettingsRareTimestamp"
        const val CUG_GROUPS_TIMESTAMP_HEADER: String = "CugGroupsTimestamp"
        const val CUG_GROUPS_MEMBERSHIP_HEADER: String = "CugGroupsMembershipTimestamp"
        const val CUG_SUBSCRIBERS_TIMESTAMP_HEADER: String = "CugSubscribersTimestamp"

        /**
         * Channel returned for both modes.
         */
        const val REGISTER_METHOD = "REGISTER"
    }
}
