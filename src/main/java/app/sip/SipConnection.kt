package app.sip

import account.AccountManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper
import com.dormeren.smartms.lib.core.api.environment.logger.LogLevel
import com.dormeren.smartms.lib.core.api.environment.push.PushNotifManager
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.core.service.AlwaysConnectedNotificationManager
import com.dormeren.smartms.lib.core.service.MessagesWaitingManager
import com.dormeren.smartms.lib.core.service.SmartMsManager
import com.dormeren.smartms.lib.core.service.receiver.KeepAliveReceiver
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.security.SecurityUtil
import config.AppResources
import core.CoreConfig
import core.SdkEnvironment
import database.DatabaseProvider
import device2.NetworkComponent
import device2.NetworkManager
import app.data.entity.SubscriberEntity
import app.geolocation.GeolocationManager
import geolocation2.GeolocManager
import geolocation2.GeolocationPinManager
import logging.LogHelper
import app.valviro.ValviRoManager
import app.valviro.ScheduledTask
import profile.picture.ContactNameFormat
import app.mybusiness.MyBusinessManager
import app.oidc.OpenIDConnectManager
import account.response.AuthenticationParser
import app.di.PreferenceStore
import app.sip.request.AuthenticationRequest
import app.sip.request.BaseRequest
import app.sip.request.GetNewMessagesRequest
import app.resources.ResourceProvider
import app.async.tasks.SdkConfigurationManager
import positivesecurity.PositiveSecurityManager
import app.prefs.PreferenceStoreFactory
import app.subscriber.SubscriberUtil
import text.StringFormatter
import app.tls.TlsConfiguration
import app.media.Constants
import app.media.CommonUtil
import app.media.StringUtil
import app.media.TaskType
import app.media.WakeLockManager
import java.text.ParseException
import java.util.ArrayList
import java.util.HashMap
import java.util.Properties
import java.util.Timer
import java.util.TooManyListenersException
import org.json.JSONObject
import gov.nist.javax.sip.ListeningPointImpl
import gov.nist.javax.sip.SipStackImpl
import gov.nist.javax.sip.header.CallID
import gov.nist.javax.sip.header.ContentType
import gov.nist.javax.sip.header.SIPHeader
import gov.nist.javax.sip.message.SIPRequest
import javax.sip.ClientTransaction
import javax.sip.DialogTerminatedEvent
import javax.sip.IOExceptionEvent
import javax.sip.InvalidArgumentException
import javax.sip.ListeningPoint
import javax.sip.ObjectInUseException
import javax.sip.PeerUnavailableException
import javax.sip.RequestEvent
import javax.sip.ResponseEvent
import javax.sip.ServerTransaction
import javax.sip.SipException
import javax.sip.SipFactory
import javax.sip.SipListener
import javax.sip.SipProvider
import javax.sip.TimeoutEvent
import javax.sip.TransactionTerminatedEvent
import javax.sip.TransportNotSupportedException
import javax.sip.address.Address
import javax.sip.address.AddressFactory
import javax.sip.address.SipURI
import javax.sip.header.CSeqHeader
import javax.sip.header.ContactHeader
import javax.sip.header.FromHeader
import javax.sip.header.Header
import javax.sip.header.HeaderFactory
import javax.sip.header.MaxForwardsHeader
import javax.sip.header.ToHeader
import javax.sip.header.ViaHeader
import javax.sip.message.MessageFactory
import javax.sip.message.Request
import javax.sip.message.Response

/**
 * Implements SipListener, so the stack calls the process* methods; the registration is made in
 * createSipStack and removed in disconnect. The eventListener receives every outcome as an integer
 * event code plus a payload, which is usually the current RequestContext.
 */
class SipConnection(val context: Context, eventListener: SipCallbacks) : SipListener {
    /**
     * Taken from SipFactory.getInstance() at construction. It is the same object reset by
     * disconnect and reused by reconnect, createSipStack and sendResponse.
     */
    val sipFactory: SipFactory
    /**
     * Set by createSipStack and cleared by disconnect. Many methods dereference it with !!, so it
     * must be rebuilt before a request is sent; sendRequest ensures this through reconnect.
     */
    var sipProvider: SipProvider? = null
    /**
     * When this is null or not alive, sendRequest reconnects first. sendDoubleCRLF skips the
     * heartbeat in the same case.
     */
    var sipStack: SipStackImpl? = null
    /**
     * disconnect does not clear it, reconnect does. buildRequest takes the contact/via port and
     * the transport from it, falling back to -1 and null when it is absent.
     */
    var listeningPoint: ListeningPoint? = null
    var headerFactory: HeaderFactory? = null
    var addressFactory: AddressFactory? = null
    var messageFactory: MessageFactory? = null
    /**
     * Rebuilt on every buildRequest call from accountId, viaHost and the listening port, then
     * added to that request.
     */
    var contactHeader: ContactHeader? = null
    /**
     * Holds the single request in flight. sendRequest sets it; notifyManagerForRequestCompleted,
     * processSocketClosed and processTimeout clear it. Any new sendRequest call overwrites it, so
     * the response handlers always act on the most recent holder.
     */
    var currentRequestHolder: RequestContext? = null
    /**
     * True from sendAuthenticationRequest until the next processResponse. It routes that one
     * response through the authentication branch and is cleared at the start of that branch.
     */
    var isRegistering = false
    /**
     * Set only after an authentication response of 200 OK. It is cleared on disconnect, reconnect,
     * socket close and timeout. While it is false, sendRequest sends only code-19 requests
     * directly and sends an authentication request for everything else.
     */
    var isAuthenticated = false
    /**
     * False makes getProperties reload server and stack settings. handleConnectionError sets it
     * false after switching FQDN, so the next stack uses the new host.
     */
    var paramsLoaded = false
    /**
     * When true, getProperties uses fallbackStackName and fallbackOutboundProxy, the second
     * configured port. It is set on the first connection error before authentication and reset on
     * the next one.
     */
    var fallbackPort = false
    val eventListener: SipCallbacks
    /**
     * One CallID object that buildRequest and reconnect change in place. Every request carries its
     * current value, and sendResponse rejects incoming requests whose Call-ID differs from it.
     */
    val callId = CallID()

    /**
     * The CSeq for the next request. It goes up only after a client transaction has been sent, and
     * reconnect does not reset it, so numbering continues across new stacks.
     */
    var cseqNumber = 1L
    /**
     * Counts Call-ID regenerations from buildRequest (codes 3 and 19) and reconnect. disconnect
     * uses it only to tag its log lines.
     */
    var callIdGeneration = 0L
    /**
     * True while processSocketClosed handles a close. Meanwhile sendRequest drops every request
     * except code 19 and sendResponse drops responses. Both processSocketClosed and disconnect
     * reset it.
     */
    var socketClosing = false
    /**
     * Bounds the FQDN retry recursion: handleConnectionError → retrySend → sendRequest →
     * handleConnectionError. For example, with 2 fallback FQDNs the limit is 2 × (2 + 1) = 6
     * nested retries.
     */
    private var retryDepth = 0

    init {
        this.eventListener = eventListener
        // FallbackServerManager is initialised here, before any handleConnectionError or
        // getProperties call can read its FQDN list or lock.
        FallbackServerManager.instance.init()
        sipFactory = SipFactory.getInstance()
    }

    /**
     * Turns a BaseRequest into a SIP Request on the current stack. Headers come from the request
     * and the local account, the Request-URI and From/To come from companion fields set by
     * getProperties, and CSeq and Call-ID come from this instance. Each header is created in its
     * own try block, so one that fails to parse is logged and left null. If the final
     * createRequest fails to parse, the method returns null. Callers must have created the
     * factories and run getProperties first, because the factories are dereferenced with !!.
     */
    fun buildRequest(request: BaseRequest): Request? {
        val requestBody = JSONObject()
        // The request receives a new JSON body and a new header map on every build, so a request
        // that is replayed after authentication is rebuilt from scratch.
        request.body = requestBody
        request.fillBodyParam(requestBody)
        request.headers = HashMap<String?, String?>()

        // Fill Headers for the authentication
        val coreConfig: CoreConfig = SdkEnvironment.sdkState
        val userAgentVersion: String
        val userAgentBuild: String
        // The User-Agent build and version depend only on whether SdkConfigurationManager has a
        // configuration loaded; two fixed pairs of values are used.
        if (SdkConfigurationManager.getInstance().configuration != null) {
            userAgentVersion = 144107.toString()
            userAgentBuild = "4.2.5"
        } else {
            userAgentBuild = "1.0"
            userAgentVersion = "1"
        }
        // For example, with no configuration loaded the header is the package name followed by "
        // ANDROID 1.0 r1".
        val header: String =
            coreConfig.context.getPackageName().toString() + " ANDROID " + userAgentBuild + " r" + userAgentVersion
        request.headers.put("User-Agent", header)
        // These headers are added only when the "login_use_company_id" preference is true, which
        // is its default, and only when a subscriber row exists for the current login with a
        // contact entity.
        val useCompanyId: Boolean = PreferenceStore.getPreferences(coreConfig.context)
            .getBoolean("login_use_company_id", true)
        if (useCompanyId) {
            val login: String? = AccountManager.getUserName(coreConfig.context)
            val sub: SubscriberEntity? =
                DatabaseProvider.getDatabase(coreConfig.context).subscriberDao()
                    .getSubscriber(login)
            sub?.let {
                it.contactEntity?.let { contactEntity ->
                    request.headers.put("SWFromFirstname", contactEntity.firstName)
                    request.headers.put("SWFromLastname", contactEntity.lastName)
                    // The alias header is added only when the account settings allow aliases and
                    // the alias status is not ALIAS_INACTIVE; both conditions must hold.
                    val b1 = STWAccountSettings.getInstance().isUserAliasAllowed(request.context as Context)
                    val b2 = app.account.AccountManager.getAliasStatus() != ContactNameFormat.ALIAS_INACTIVE
                    if (b1 && b2)
                        request.headers.put("SWFromAlias", contactEntity.alias)

                }
            }
        }
        // The request adds its own headers last. It receives the map with User-Agent and the name
        // headers already in it.
        request.fillHeaderParam(request.headers)

        // Make the authentication request
        var requestUri: SipURI? = null
        try {
            // requestUriHost and realmDomain are static and filled by getProperties. If this
            // fails, requestUri stays null and is still passed on to createAddress and
            // createRequest.
            requestUri = addressFactory!!.createSipURI(requestUriHost, realmDomain)
        } catch (e: ParseException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "getRequest"
                ), e, "SIP", "SIP Stack - URI creation failed"
            )
        }

        val requestMethode = request.getChannel()
        val priority = request.getRequestCode()
        val reqContext = context
        // Request codes 3 and 19 start a new Call-ID before the message is built. The shared
        // callId object is updated, so all later requests and sendResponse's check see the new
        // value.
        if (priority == 3 || priority == 19) {
            //generate new callId
            try {
                callIdGeneration++
                val ccid: String = SecurityUtil.generateCallID(
                    reqContext, SdkEnvironment.sdkState.context.getPackageName(),
                    (ResourceProvider.getInstance().resources as Resources).getBoolean(2131034212)
                )
                // If generateCallID throws ParseException, the catch below is empty, so the
                // previous Call-ID stays in use.
                callId.setCallId(ccid)
            } catch (e: ParseException) {
            }
        }
        val reqCallId: CallID = callId
        var reqCSeq: CSeqHeader? = null
        try {
            // Uses cseqNumber as it stands. sendRequest and sendAuthenticationRequest increase it
            // only after the transaction is sent.
            reqCSeq = headerFactory!!.createCSeqHeader(cseqNumber, requestMethode)
        } catch (e: Exception) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "getRequest"
                ), e, "SIP", "CSeqHeader creation failed : "
            )
        }
        val accountId: String? = AccountManager.getUserName(reqContext)
        var reqFrom: FromHeader? = null
        try {
            val requestFromSipUri: SipURI = addressFactory!!.createSipURI(accountId, registrarDomain)
            val requestFromAddress: Address = addressFactory!!.createAddress(requestFromSipUri)
            // The From tag is the same literal on every request; the URI is the account user name
            // at registrarDomain.
            reqFrom = headerFactory!!.createFromHeader(requestFromAddress, "12345")
        } catch (e: ParseException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "getRequest"
                ), e, "SIP", "FromHeader creation failed : "
            )
        }
        // Unlike the other headers, this address creation is outside any try block, so an
        // exception here leaves buildRequest and reaches the caller.
        val toAddress: Address = addressFactory!!.createAddress(requestUri)
        var reqTo: ToHeader? = null
        try {
            reqTo = headerFactory!!.createToHeader(toAddress, null)
        } catch (e: ParseException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "getRequest"
                ), e, "SIP", "ToHeader creation failed : "
            )
        }
        val _viaHost: String? = viaHost
        // When no listening point exists the port is -1. That value goes into both the Contact URI
        // and the Via header.
        val _contactPort: Int = (if ((listeningPoint != null)) listeningPoint!!.getPort() else -1) as Int
        try {
            val requestSipUri: SipURI = addressFactory!!.createSipURI(accountId, _viaHost)
            requestSipUri.setPort(_contactPort)
            val requestAddress: Address = addressFactory!!.createAddress(requestSipUri)
            // Create a new Contact header container
            contactHeader = headerFactory!!.createContactHeader(requestAddress)
        } catch (e1: ParseException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "getRequest"
                ), e1, "SIP", "SIP URI creation failed"
            )
        }
        val transportHeader: String? = if ((listeningPoint != null)) {
            listeningPoint!!.getTransport()
        } else null
        val viaHeaders: MutableList<ViaHeader?> = ArrayList<ViaHeader?>()
        try {
            // Exactly one Via is created, with a null branch, from viaHost, the listening port and
            // the listening point's transport.
            viaHeaders.add(headerFactory!!.createViaHeader(_viaHost, _contactPort, transportHeader, null))
        } catch (e: Exception) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "getRequest"
                ), e, "SIP", "ViaHeader creation failed : "
            )
        }
        var reqForward: MaxForwardsHeader? = null
        try {
            // maxForwards comes from a resource integer loaded in getProperties.
            reqForward = headerFactory!!.createMaxForwardsHeader(maxForwards)
        } catch (e: InvalidArgumentException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "getRequest"
                ), e, "SIP", "MaxForwardsHeader creation failed (InvalidArgumentException) : "
            )
        }
        var newRequest: Request? = null
        try {
            // A single ParseException catch covers creating the message, adding headers and
            // setting content; a failure here makes the method return null.
            newRequest = messageFactory!!.createRequest(
                requestUri, requestMethode, reqCallId, reqCSeq,
                reqFrom, reqTo, viaHeaders, reqForward
            )
            newRequest.addHeader(contactHeader)
            //for request
            val headers: MutableMap<String?, String?> = request.headers
            // Extra headers are copied only when their value is non-empty, so a null or "" entry
            // in the map is skipped instead of producing an empty header.
            if (headers != null && headers.size > 0) {
                for (header in headers.entries) {
                    val headerKey: String? = header.key
                    val headerValue: String? = header.value
                    if (!TextUtils.isEmpty(headerValue)) {
                        val requestHeader: Header = headerFactory!!.createHeader(headerKey, headerValue)
                        newRequest.addHeader(requestHeader)
                    }
                }
            }
            val content: Any? = request.getBody()
            if (content != null) {
                val contentType: ContentType = request.getContentType()
                //to prevent sending empty content
                if (!("application" == contentType.getContentType()
                            && (content as String).length == 0)
                ) {
                    newRequest.setContent(content, contentType)
                }
            }
        } catch (e: ParseException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "getRequest"
                ), e, "SIP", "Request creation failed (ParseException) : "
            )
        }
        // This result can be null. sendRequest and sendAuthenticationRequest then pass it to
        // getNewClientTransaction, and what that throws is caught by sendRequest.
        return newRequest
    }

    /**
     * Handles a failed send or a failed authentication. Once authenticated, it only reports event
     * 4. Before that, it first retries on the alternate port, then on a later call rotates to the
     * next fallback FQDN, and retries the held request after each switch. It returns early after
     * any retry; otherwise it always ends with event 4 and retryCount 23.
     */
    fun handleConnectionError() {
        Logger.d(
            Pair.create(
                "SipConnection",
                "connectionError"
            ), "SIP", "SIP Stack - connection error, mIsAuthenticated=" + isAuthenticated
        )
        // Fallback is attempted only before authentication. Once authenticated, every error goes
        // straight to the event at the end.
        if (!isAuthenticated) {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "connectionError"
                ), "SIP", "SIP Stack - connection error, mFallbackPort : " + fallbackPort
            )
            val isFallbackEnabled: Boolean = AccountManager.isFallbackEnabled(context)

            // fallback to the alternate port if enabled
            if (!fallbackPort && isFallbackEnabled) {
                Logger.d(
                    Pair.create(
                        "SipConnection",
                        "connectionError"
                    ), "SIP", "SIP Stack - fallback to alternate port"
                )
                fallbackPort = true
                // disconnect clears sipStack, so the retried sendRequest finds no live stack,
                // reconnects, and so rebuilds with the fallback port.
                disconnect()
                if (this.currentRequestHolder != null) {
                    retrySend(this.currentRequestHolder!!)
                    return
                } else {
                    Logger.w(
                        Pair.create(
                            "SipConnection",
                            "connectionError"
                        ), "SIP", "could not send request cause mCurrentRequestHolder is null"
                    )
                }
            } else {
                Logger.d(
                    Pair.create(
                        "SipConnection",
                        "connectionError"
                    ), "SIP", "SIP Stack - fallback failed"
                )
                fallbackPort = false
                // FQDN rotation runs only when sending is reported as available. Without
                // connectivity, switching servers would not help, so only the event at the end is
                // sent.
                val isConnected: Boolean = NetworkManager.getInstance().imSendingAvailable()
                Logger.d(
                    Pair.create(
                        "SipConnection",
                        "connectionError"
                    ), "SIP", StringFormatter.format(isConnected, "SIP Stack - connection error, isConnected = ", " - ")
                )
                var tryNextFqdnResult = false
                if (isConnected) {
                    // FallbackServerManager's lock guards the reads and writes of the fallback
                    // list and the "alternative_fqdn" preference, which are shared with other
                    // users of that manager.
                    synchronized(FallbackServerManager.instance.lock) {
                        // try next alternative FQDN
                        val FALLBACK_TAG: String = "SIP|FALLBACK"
                        Logger.d(
                            Pair.create(
                                "FallbackServerManager",
                                "tryNextFQDN"
                            ), FALLBACK_TAG, "try next FQDN"
                        )
                        // No fallback list: the stored alternative FQDN is cleared to return to
                        // the primary host. A switch counts only if a non-blank alternative was
                        // stored before; otherwise tryNextFqdnResult stays false and nothing is
                        // retried.
                        if (FallbackServerManager.fallbackFqdns == null || FallbackServerManager.fallbackFqdns!!
                                .isEmpty()
                        ) {
                            Logger.d(
                                Pair.create(
                                    "FallbackServerManager",
                                    "tryNextFQDN"
                                ),
                                FALLBACK_TAG,
                                "alternative FQDN list is empty, switch to the primary FQDN [clear alternativeFQDN]"
                            )
                            val coreConfig: CoreConfig = SdkEnvironment.sdkState
                            val currentAlternativeFqdn: String? =
                                PreferenceStore.getPreferences(coreConfig.context)
                                    .getString("alternative_fqdn", "")
                            PreferenceStore.getPreferences(coreConfig.context)
                                .putString("alternative_fqdn", "")

                            if (!StringUtil.isBlank(currentAlternativeFqdn)) {
                                Logger.d(
                                    Pair.create(
                                        "FallbackServerManager",
                                        "tryNextFQDN"
                                    ), FALLBACK_TAG, "alternative FQDN is not empty"
                                )
                                // Each successful switch in this block also sets
                                // "configuration_version" to "0".
                                PreferenceStore.getPreferences(coreConfig.context)
                                    .putString("configuration_version", "0")
                                tryNextFqdnResult = true
                            }
                        } else {
                            val currentAlternativeFqdn: String? =
                                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                    .getString("alternative_fqdn", "")
                            // A non-empty list with no alternative stored starts at the list's
                            // first entry. For example, with [A, B, C] and "" stored, A is stored.
                            if (StringUtil.isBlank(currentAlternativeFqdn)) {
                                Logger.d(
                                    Pair.create(
                                        "FallbackServerManager",
                                        "tryNextFQDN"
                                    ),
                                    FALLBACK_TAG,
                                    "current alternativeFQDN not found in the list, try first element"
                                )
                                val newAlternativeFqdn: String? = FallbackServerManager.fallbackFqdns!![0] as String?
                                Logger.d(
                                    Pair.create(
                                        "FallbackServerManager",
                                        "tryNextFQDN"
                                    ),
                                    FALLBACK_TAG,
                                    "put alternativeFQDN first index"
                                )
                                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                    .putString("alternative_fqdn", newAlternativeFqdn)
                                Logger.d(
                                    Pair.create(
                                        "FallbackServerManager",
                                        "tryNextFQDN"
                                    ),
                                    FALLBACK_TAG,
                                    "put service configuration version to 0"
                                )
                                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                    .putString("configuration_version", "0")
                                tryNextFqdnResult = true
                            } else {
                                // Rotation by position in the list. With [A, B, C]: stored A
                                // (index 0) becomes B, stored C (index 2, the last) becomes "" for
                                // the primary host, and a stored value not in the list (index -1)
                                // becomes A.
                                val currentIndex: Int = FallbackServerManager.fallbackFqdns!!.indexOf(
                                    currentAlternativeFqdn
                                )
                                Logger.d(
                                    Pair.create(
                                        "FallbackServerManager",
                                        "tryNextFQDN"
                                    ), FALLBACK_TAG, "alternative FQDN with index : $currentIndex"
                                )
                                when (currentIndex) {
                                    -1 -> {
                                        Logger.d(
                                            Pair.create(
                                                "FallbackServerManager",
                                                "tryNextFQDN"
                                            ),
                                            FALLBACK_TAG,
                                            "current alternativeFQDN not found in the list, try first element"
                                        )
                                        val newAlternativeFqdn: String? = FallbackServerManager.fallbackFqdns!![0] as String?
                                        Logger.d(
                                            Pair.create(
                                                "FallbackServerManager",
                                                "tryNextFQDN"
                                            ), FALLBACK_TAG, "put alternativeFQDN"
                                        )
                                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                            .putString("alternative_fqdn", newAlternativeFqdn)
                                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                            .putString("configuration_version", "0")
                                        tryNextFqdnResult = true
                                    }

                                    // The last-index case matches only after the -1 case. A
                                    // single-entry list [A] with A stored therefore clears back to
                                    // the primary host instead of reading past the end.
                                    FallbackServerManager.fallbackFqdns!!.size - 1 -> {
                                        Logger.d(
                                            Pair.create(
                                                "FallbackServerManager",
                                                "tryNextFQDN"
                                            ),
                                            FALLBACK_TAG,
                                            "we have reached all alternative FQDNs, switch to the primary FQDN [clear alternativeFQDN & start from first list]"
                                        )
                                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                            .putString("alternative_fqdn", "")
                                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                            .putString("configuration_version", "0")
                                        tryNextFqdnResult = true
                                    }

                                    else -> {
                                        Logger.d(
                                            Pair.create(
                                                "FallbackServerManager",
                                                "tryNextFQDN"
                                            ),
                                            FALLBACK_TAG,
                                            "Get next alternative FQDN from list with index : " + (currentIndex + 1)
                                        )
                                        val newAlternativeFqdn: String? =
                                            FallbackServerManager.fallbackFqdns!![currentIndex + 1] as String?
                                        Logger.d(
                                            Pair.create(
                                                "FallbackServerManager",
                                                "tryNextFQDN"
                                            ), FALLBACK_TAG, "put alternativeFQDN"
                                        )
                                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                            .putString("alternative_fqdn", newAlternativeFqdn)
                                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                            .putString("configuration_version", "0")
                                        tryNextFqdnResult = true
                                    }
                                }
                            }
                        }
                    }
                    Logger.d(
                        Pair.create(
                            "SipConnection",
                            "connectionError"
                        ), "SIP", ConfigurationTextHelper.translate(
                            "SIP Stack - connection error, tryNextFqdnResult = ",
                            tryNextFqdnResult
                        )
                    )
                    // After a successful switch, paramsLoaded is set to false so that the next
                    // getProperties reloads serverHost and the derived proxies. If there was no
                    // switch, the loaded parameters are kept.
                    paramsLoaded = !tryNextFqdnResult

                    Logger.d(
                        Pair.create(
                            "SipConnection",
                            "connectionError"
                        ), "SIP", "SIP Stack - connection error, mParamsLoaded = $paramsLoaded"
                    )
                    //switch to fallback IP
                    if (tryNextFqdnResult &&
                        retryDepth < 2 * ((FallbackServerManager.fallbackFqdns?.size ?: 0) + 1)
                    ) {
                        // Reached only when a switch happened and retryDepth is below twice the
                        // number of servers (fallback list plus primary). With 3 fallbacks the
                        // bound is 8; without a list it is 2.
                        Logger.i(
                            Pair.create(
                                "SipConnection",
                                "connectionError"
                            ), "SIP", "SIP Stack - connection error, fallback IP started "
                        )
                        // As in the port fallback, disconnect makes the retried sendRequest
                        // reconnect and rebuild the stack with the newly chosen host.
                        disconnect()
                        if (this.currentRequestHolder != null) {
                            retrySend(this.currentRequestHolder!!)
                            return
                        } else {
                            Logger.w(
                                Pair.create(
                                    "SipConnection",
                                    "connectionError"
                                ), "SIP", "could not send request for fallback IP  cause mCurrentRequestHolder is null"
                            )
                        }
                    } else {
                        // Reached when no switch happened or the retry bound was hit. Control
                        // falls through to the error event below.
                        val FALLBACK_TAG: String = "SIP|FALLBACK"
                        Logger.d(
                            Pair.create(
                                "SipConnection",
                                "connectionError"
                            ), FALLBACK_TAG, "No alternative FQDN found"
                        )
                    }
                } else {
                    // no data connectivity, no need to try the next FQDN
                    val FALLBACK_TAG: String = "SIP|FALLBACK"
                    Logger.d(
                        Pair.create(
                            "SipConnection",
                            "connectionError"
                        ), FALLBACK_TAG, "No need to try next FQDN since no data connectivity"
                    )
                }
            }
        }
        // The error is reported with a new, empty RequestContext instead of currentRequestHolder,
        // with retryCount set to 23.
        val requestHolder = RequestContext(null, null, null)
        requestHolder.retryCount = 23
        eventListener.sendEvent(4, requestHolder)
    }

    /** Sends the held request again; retryDepth counts the retries nested while it runs. */
    private fun retrySend(holder: RequestContext) {
        retryDepth++
        try {
            sendRequest(holder)
        } finally {
            // The finally block keeps the count balanced even if sendRequest ends by throwing, so
            // later errors get the full retry budget again.
            retryDepth--
        }
    }

    /**
     * Sends one held request. While a socket close is in progress, only code 19 is sent. A dead
     * stack is rebuilt, and the holder becomes current. Before authentication, an authentication
     * request is sent instead, and processResponse replays the holder afterwards. Any exception
     * goes to handleConnectionError, which may call back into this method through retrySend.
     */
    fun sendRequest(holder: RequestContext) {
        try {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "sendRequest"
                ), "SIP", "SIP Stack - mStateSocketClosing=$socketClosing"
            )
            // A null request or any code other than 19 is dropped silently: the holder is not
            // stored and no event is sent.
            if (socketClosing) {
                val requestBase: BaseRequest? = holder.request
                if ((requestBase == null) || requestBase.getRequestCode() != 19) {
                    Logger.d(
                        Pair.create(
                            "SipConnection",
                            "sendRequest"
                        ), "SIP", "SIP Stack - disconnecting, ignoring this request."
                    )
                    return
                }
            }
            // Rebuilds the whole stack through reconnect, which also clears isAuthenticated. After
            // a dead stack, the flow below therefore always goes through authentication, except
            // for code 19.
            if ((sipStack == null) ||
                !sipStack?.isAlive()!!
            ) {
                Logger.d(
                    Pair.create(
                        "SipConnection",
                        "sendRequest"
                    ), "SIP", "SIP Stack - is not alive to send request."
                )
                reconnect()
            }
            // Stored before any send, so that the response, timeout and socket-close handlers, and
            // the replay after authentication, can find it.
            this.currentRequestHolder = holder
            val request: BaseRequest? = holder.request
            val priority: Int = (if (request != null) request.getRequestCode() else -1) as Int
            // When authenticated, a code-13 request whose loaded flag is false is reported as done
            // (event 1 followed by completion) without any network traffic. Code 13 requests must
            // be GetNewMessagesRequest, or the cast throws into the catch below.
            if (isAuthenticated &&
                request != null &&
                priority == 13 &&
                !(request as GetNewMessagesRequest).loaded
            ) {
                eventListener.sendEvent(1, this.currentRequestHolder)
                notifyManagerForRequestCompleted()
                return
            }
            // Code 19 is sent even before authentication; every other code is sent only once
            // authenticated.
            if ((request != null && priority == 19) ||
                isAuthenticated
            ) {
                val newRequest: Request? = buildRequest(request!!)
                // A new client transaction is opened for each request. Its response comes back
                // through processResponse with the holder still current.
                val cTransaction: ClientTransaction = sipProvider!!.getNewClientTransaction(newRequest)
                if ((Request.REGISTER == newRequest!!.getMethod())) {
                    Logger.d(
                        Pair.create(
                            "SipConnection",
                            "sendRequest"
                        ), "SIP", "SIP Stack - send newAccountRequest"
                    )
                } else {
                    Logger.d(
                        Pair.create(
                            "SipConnection",
                            "sendRequest"
                        ), "SIP", "SIP Stack - send normal SIP request"
                    )
                }
                Logger.i(
                    Pair.create(
                        "SipConnection",
                        "sendClientTransaction"
                    ), "SIP", "Start of sending clientTransaction ..."
                )
                cTransaction.sendRequest()
                Logger.i(
                    Pair.create(
                        "SipConnection",
                        "sendClientTransaction"
                    ), "SIP", "End of sending clientTransaction !"
                )
                // Increased only after sendRequest() returned without throwing, so a failed send
                // reuses the same CSeq on retry.
                cseqNumber++
            } else {
                // Not authenticated and not code 19: authenticate first. The holder stays current,
                // and the OK branch of processResponse sends it afterwards.
                sendAuthenticationRequest()
            }
        } catch (e: Exception) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "sendRequest"
                ), e, "SIP", "SIP Stack - exception received"
            )
            // Covers every failure above, including null factories, a null request from
            // buildRequest, and transaction errors.
            handleConnectionError()
        }
    }

    /**
     * Stops the keep-alive through KeepAliveHelper; rescheduleKeepAliveTimeout is the call that
     * arms it.
     */
    fun cancelKeepAliveTimeout() {
        Logger.d(
            Pair.create(
                "SipConnection",
                "cancelKeepAliveTimeout"
            ), "SIP|KEEP_ALIVE", "cancel keep alive timeout"
        )
        KeepAliveHelper.stopKeepAlive(context)
    }

    /**
     * Answers a request that the server sent, using the code and optional JSON reason in the
     * holder. The answer is refused when the request's Call-ID differs from the current one.
     * Whatever the outcome, event 7 is sent afterwards, except when a socket close is in progress.
     */
    fun sendResponse(reqEventHolder: RequestEventHolder) {
        // This return happens before the try, so no event 7 is sent for a response dropped during
        // a socket close.
        if (socketClosing) {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "sendResponse"
                ), "SIP", "SIP Stack - disconnecting, ignoring this response."
            )
            return
        }
        try {
            val requestEvent: RequestEvent = reqEventHolder.event
            val sipRequest: Request = requestEvent.getRequest()
            try {
                // Requests from an older connection fail here. The exception thrown is caught by
                // the generic catch below, so no response is sent, but event 7 still fires.
                if (!((sipRequest as SIPRequest).getCallId().equals(callId))) {
                    throw (Exception("Response for an older connection"))
                }
            } catch (cce: ClassCastException) {
                Logger.e(
                    Pair.create(
                        "SipConnection",
                        "sendResponse"
                    ), "SIP", cce.message
                )
            }

            // Make initialization of factories if and only if not done
            if (messageFactory == null) {
                createFactories(sipFactory)
            }
            // The status code is taken from the holder as given, and the response is built against
            // the incoming request.
            val sipResponse: Response = messageFactory!!.createResponse(reqEventHolder.code, sipRequest)

            if (reqEventHolder.reason != null) {
                // A non-null reason becomes the response body with content type application/json.
                sipResponse.setContent(reqEventHolder.reason, ContentType("application", "json"))
            }
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "sendResponse"
                ), "SIP", "SIP Stack - send SIP response"
            )
            // If no provider exists, for example after disconnect, a stack is built here without a
            // new Call-ID or factory reset. This differs from reconnect.
            if (sipProvider == null) {
                createSipStack(sipFactory)
            }
            // A new server transaction is opened for the incoming request, and the response is
            // sent through it.
            val serverTransaction: ServerTransaction = sipProvider!!.getNewServerTransaction(sipRequest)
            serverTransaction.sendResponse(sipResponse)
        } catch (e: SipException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "sendResponse"
                ), e, "SIP", "SIP Stack- send response failed (SIP Exception) : "
            )
        } catch (e: Exception) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "sendResponse"
                ), e, "SIP", "SIP Stack - send response failed (Exception) : "
            )
        } finally {
            // The event is sent whether the response went out or failed, so the listener always
            // hears once per handled holder.
            eventListener.sendEvent(7, reqEventHolder)
        }
    }

    /**
     * Creates the header, address and message factories, each in its own try block. A
     * PeerUnavailableException for one is logged and leaves that field at its previous value,
     * which can be null on first use.
     */
    fun createFactories(sipFactory: SipFactory) {
        try {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "createFactory"
                ), "SIP", "create header factory"
            )
            headerFactory = sipFactory.createHeaderFactory()
        } catch (e: PeerUnavailableException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "createFactory"
                ), e, "SIP", "HeaderFactory creation failed : "
            )
        }
        try {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "createFactory"
                ), "SIP", "create address factory"
            )
            addressFactory = sipFactory.createAddressFactory()
        } catch (e: PeerUnavailableException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "createFactory"
                ), e, "SIP", "AddressFactory creation failed : "
            )
        }
        try {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "createFactory"
                ), "SIP", "create message factory"
            )
            messageFactory = sipFactory.createMessageFactory()
        } catch (e: PeerUnavailableException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "createFactory"
                ), e, "SIP", "MessageFactory creation failed : "
            )
        }
    }

    /**
     * Tears down the current stack and resets the connection flags. It is used by reconnect and by
     * both fallback paths in handleConnectionError before a retry.
     */
    fun disconnect() {
        val DISCONNECT_TAG: String = "Disconnect $callIdGeneration"
        Logger.d(
            Pair.create(
                "SipConnection",
                "disconnect"
            ), "SIP", DISCONNECT_TAG
        )
        if (sipProvider != null) {
            // The listener is removed first, so that deleting the provider and stopping the stack
            // produces no further callbacks into this object.
            sipProvider!!.removeSipListener(this)
        }
        try {
            // Teardown order is listening point, then provider, then stop. An ObjectInUseException
            // skips the remaining steps but still reaches the resets below.
            if (sipStack != null) {
                if (listeningPoint != null) {
                    Logger.d(
                        Pair.create(
                            "SipConnection",
                            "disconnect"
                        ), "SIP", DISCONNECT_TAG + ": sipStack.deleteListeningPoint"
                    )
                    sipStack!!.deleteListeningPoint(listeningPoint)
                }
                if (sipProvider != null) {
                    Logger.d(
                        Pair.create(
                            "SipConnection",
                            "disconnect"
                        ), "SIP", DISCONNECT_TAG + ": sipStack.deleteSipProvider"
                    )
                    sipStack!!.deleteSipProvider(sipProvider)
                }
                Logger.d(
                    Pair.create(
                        "SipConnection",
                        "disconnect"
                    ), "SIP", DISCONNECT_TAG + ": sipStack.stop"
                )
                sipStack!!.stop()
            }
        } catch (e: ObjectInUseException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "disconnect"
                ), e, "SIP", DISCONNECT_TAG + ": SIP stack disconnection failed : "
            )
        } finally {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "disconnect"
                ), "SIP", StringFormatter.concat(
                    DISCONNECT_TAG,
                    ": Disconnected"
                )
            )
        }
        // The resets run whatever the teardown result. listeningPoint is not cleared here;
        // reconnect clears it separately.
        sipStack = null
        sipProvider = null
        isAuthenticated = false
        isRegistering = false
        socketClosing = false
        // Resets the shared SipFactory so that the next createSipStack call builds a new stack
        // from the new properties.
        SipFactory.getInstance().resetFactory()
        // Releases the SipConnection wake lock that processSocketClosed acquires.
        WakeLockManager.getInstance(context).release(TaskType.SipConnection)
    }

    /**
     * Builds and starts a stack from getProperties, opens the listening point on listenAddress,
     * listenPort and transport, then creates the provider and registers this listener. Each
     * failure is logged only, so the fields can be left partly set, for example a started stack
     * with a null provider.
     */
    fun createSipStack(sipFactory: SipFactory?) {
        try {
            // getProperties reloads configuration here when paramsLoaded is false, which also
            // fills the companion fields that buildRequest reads afterwards.
            sipStack = sipFactory!!.createSipStack(getProperties()) as SipStackImpl?
            sipStack!!.start()
            listeningPoint = sipStack!!.createListeningPoint(listenAddress, listenPort, transport)
            sipProvider = sipStack!!.createSipProvider(listeningPoint)
            val sendBufferSize: Int = sipStack!!.getSendUdpBufferSize()
            // The listener is registered last. Callbacks start only after the provider exists.
            sipProvider!!.addSipListener(this)
        } catch (e: PeerUnavailableException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "createSipStack"
                ), e, "SIP", "SIP Stack - create sipStack failed : "
            )
        } catch (e: TransportNotSupportedException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "createSipStack"
                ), e, "SIP", "SIP Stack - ListeningPoint creation failed : "
            )
        } catch (e: InvalidArgumentException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "createSipStack"
                ), e, "SIP", "SIP Stack - ListeningPoint creation failed : "
            )
        } catch (e: ObjectInUseException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "createSipStack"
                ), e, "SIP", "SIP Stack - SipProvider creation failed : "
            )
        } catch (e: TooManyListenersException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "createSipStack"
                ), e, "SIP", "SIP Stack - SipSipListener attribution failed : "
            )
        } catch (e: SipException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "createSipStack"
                ), e, "SIP", "SIP Stack - Unable to start the SIP stack : "
            )
        } catch (e: Exception) {
            // Also catches the ClassCastException or NullPointerException from the cast and the !!
            // uses above, and logs them like the rest.
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "createSipStack"
                ),
                e,
                "SIP",
                " SIP Stack - error "
            )
        }
    }

    /**
     * Builds the NIST stack Properties. The first call, and any call after handleConnectionError
     * clears paramsLoaded, first loads the server host, ports, resource-based values and
     * preferences into the companion fields. Every call then picks the primary or fallback stack
     * name and proxy, adds TLS settings and timeouts, and adds keep-alive settings for
     * always-connected mode.
     */
    fun getProperties(): Properties {
        // This loading block runs again only when paramsLoaded is false, so a switched FQDN or
        // changed preference affects the stack only after such a reset.
        if (!paramsLoaded) {
            val sipPorts = AccountManager.getSipPorts(context)
            // serverHost comes from FallbackServerManager at load time. The realm, registrar and
            // both proxies below are derived from it.
            serverHost = FallbackServerManager.getFqdn()
            SdkConfigurationManager.getInstance()
            // TLS is used when the "config_sip_tls_enabled" preference is true, otherwise TCP. The
            // same preference sets tlsEnabled further down.
            transport = if ((PreferenceStoreFactory.getPreferences(context)
                    .getBoolean("config_sip_tls_enabled", false))
            ) "TLS" else "TCP"

            //init sip stack
            requestUriHost = (ResourceProvider.getInstance().resources as Resources).getString(2132019214)
            // The realm and registrar are both the server host. buildRequest puts the realm in the
            // Request-URI and the registrar in From.
            realmDomain = serverHost
            registrarDomain = realmDomain
            viaHost = (ResourceProvider.getInstance().resources as Resources).getString(2132019201)
            listenAddress = (ResourceProvider.getInstance().resources as Resources).getString(2132019202)
            listenPort = (ResourceProvider.getInstance().resources as Resources).getInteger(2131427479)
            maxForwards = (ResourceProvider.getInstance().resources as Resources).getInteger(2131427478)
            // For example, with host H and ports [P1, P2], the proxy becomes "H:P1" and the
            // fallback "H:P2". getSipPorts must return at least one entry.
            outboundProxy = serverHost + ":" + sipPorts[0]
            // fallbackOutboundProxy is assigned only when at least two ports are configured;
            // otherwise it keeps its earlier value.
            if (sipPorts.size > 1) {
                fallbackOutboundProxy = serverHost + ":" + sipPorts[1]
            }
            stackName = (ResourceProvider.getInstance().resources as Resources).getString(2132019207)
            fallbackStackName = (ResourceProvider.getInstance().resources as Resources).getString(2132019203)
            SdkConfigurationManager.getInstance()
            // A stored stack log level takes precedence; when it is blank, a resource default is
            // used instead.
            var sipLogLevel: String? = PreferenceStoreFactory.getPreferences(context)
                .getString("sdk_sip_stack_log_level", null)
            if (StringUtil.isBlank(sipLogLevel)) {
                sipLogLevel = (ResourceProvider.getInstance().resources as Resources).getString(2132018787)
            }
            val configLogLevel: LogLevel? = AccountManager.getConfigLogLevel(
                context, sipLogLevel
            )
            // Uses the LogLevel name when AccountManager maps the string to a level, otherwise the
            // raw string.
            traceLevel = if (configLogLevel != null) configLogLevel.name else sipLogLevel
            threadAuditInterval = (ResourceProvider.getInstance().resources as Resources).getString(2132019212)
            reentrantListener = (ResourceProvider.getInstance().resources as Resources).getString(2132019210)
            threadPoolSize = (ResourceProvider.getInstance().resources as Resources).getString(2132019213)
            maxListenerResponseTime = (ResourceProvider.getInstance().resources as Resources).getString(2132019205)
            maxTxLifetimeNonInvite = (ResourceProvider.getInstance().resources as Resources).getString(2132019206)
            readTimeout = (ResourceProvider.getInstance().resources as Resources).getString(2132019209)
            sslHandshakeTimeout = (ResourceProvider.getInstance().resources as Resources).getString(2132019211)

            //TLS
            (ResourceProvider.getInstance().resources as Resources).getString(2132019208)
            SdkConfigurationManager.getInstance()
            // Read from the same preference that chose TLS as the transport. It decides whether
            // the security policy class below is set.
            tlsEnabled = PreferenceStoreFactory.getPreferences(context).getBoolean("config_sip_tls_enabled", false)
        }


        //Do the properties initialization whether the config params are loaded or not
        paramsLoaded = true
        val properties: Properties = Properties()
        Logger.d(
            Pair.create(
                "SipConnection",
                "getProperties"
            ), "SIP", "switch to fallback port  : $fallbackPort"
        )
        // Only the stack name and outbound proxy change with the port fallback. The outbound proxy
        // gets the transport appended, for example "H:P1/TLS".
        if (!fallbackPort) {
            properties.setProperty("javax.sip.STACK_NAME", stackName)
            properties.setProperty("javax.sip.OUTBOUND_PROXY", (outboundProxy + "/") + transport)
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "getProperties"
                ), "SIP", "SIP Stack - set properties"
            )
        } else {
            properties.setProperty("javax.sip.STACK_NAME", fallbackStackName)
            properties.setProperty(
                "javax.sip.OUTBOUND_PROXY",
                (fallbackOutboundProxy + "/") + transport
            )
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "getProperties"
                ), "SIP", "SIP Stack - set properties Fallback"
            )
        }
        // With TLS, the client protocols and cipher suites come from TlsConfiguration and are
        // joined as comma-separated lists.
        if (transport != null &&
            transport == "TLS"
        ) {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "configureTls"
                ), "SIP", "getTlsParams from preferences "
            )
            properties.setProperty(
                "gov.nist.javax.sip.TLS_CLIENT_PROTOCOLS",
                TextUtils.join(",", TlsConfiguration.tlsVersions())
            )
            properties.setProperty(
                "gov.nist.javax.sip.ENABLED_CIPHER_SUITES",
                TextUtils.join(",", TlsConfiguration.defaultConfig.cipherSuites)
            )
            if (tlsEnabled) {
                val securityPolicyClass: String = TLS_SECURITY_POLICY_CLASS
                if (!TextUtils.isEmpty(securityPolicyClass)) {
                    try {
                        // An instance is created first so that the policy property is set only if
                        // TlsPolicyEnforcer can be constructed; any exception skips the property.
                        TlsPolicyEnforcer()
                        properties.setProperty("gov.nist.javax.sip.TLS_SECURITY_POLICY", securityPolicyClass)
                    } catch (e: Exception) {
                        Logger.e(
                            Pair.create(
                                "SipConnection",
                                "configureTls"
                            ), e, "SIP", "Sip stack TLS security policy class not found : "
                        )
                    }
                }
            }
        }
        // These stack settings come from resource strings loaded above. They are set on every
        // call, whichever server or port is in use.
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", traceLevel)
        properties.setProperty(
            "gov.nist.javax.sip.THREAD_AUDIT_INTERVAL_IN_MILLISECS",
            threadAuditInterval
        )
        properties.setProperty("gov.nist.javax.sip.REENTRANT_LISTENER", reentrantListener)
        properties.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", threadPoolSize)
        properties.setProperty(
            "gov.nist.javax.sip.MAX_LISTENER_RESPONSE_TIME",
            maxListenerResponseTime
        )
        properties.setProperty(
            "gov.nist.javax.sip.MAX_TX_LIFETIME_NON_INVITE",
            maxTxLifetimeNonInvite
        )
        properties.setProperty("gov.nist.javax.sip.READ_TIMEOUT", readTimeout)
        properties.setProperty("gov.nist.javax.sip.SSL_HANDSHAKE_TIMEOUT", sslHandshakeTimeout)
        SdkConfigurationManager.getInstance()
        val isAlwaysConnectedModeFlavor: Boolean = PreferenceStoreFactory.getPreferences(context).isAlwaysConnectedMode
        val remoteAlwaysConnectedMode: Boolean = PreferenceStore.getPreferences(context)
            .getBoolean("AlwaysConnected", false)
        Logger.d(
            Pair.create(
                "SipConnection",
                "getProperties"
            ), "SIP", ConfigurationTextHelper.translate(
                "getProperties : remoteAlwaysConnectedMode = ",
                remoteAlwaysConnectedMode
            )
        )
        // In always-connected mode, whether from the build flavor or the remote "AlwaysConnected"
        // flag, the stack's reliable-connection keep-alive timeout and margin come from
        // preferences. Otherwise the timeout is set to "-1".
        if (isAlwaysConnectedModeFlavor || remoteAlwaysConnectedMode) {
            val alwaysConnectedKeepaliveDelay: Int = PreferenceStore.getPreferences(context)
                .getInt(AppResources.eighteenthIntValue, "always_connected_keepalive_delay")
            val alwaysConnectedKeepaliveMargin: Int = PreferenceStore.getPreferences(context)
                .getInt(AppResources.nineteenthIntValue, "always_connected_keepalive_margin")
            properties.setProperty(
                "gov.nist.javax.sip.RELIABLE_CONNECTION_KEEP_ALIVE_TIMEOUT",
                alwaysConnectedKeepaliveDelay.toString() + ""
            )
            properties.setProperty(
                "gov.nist.javax.sip.KEEP_ALIVE_MARGIN_TIMEOUT",
                alwaysConnectedKeepaliveMargin.toString() + ""
            )
        } else {
            properties.setProperty(
                "gov.nist.javax.sip.RELIABLE_CONNECTION_KEEP_ALIVE_TIMEOUT",
                "-1"
            )
        }
        return properties
    }

    /**
     * Sends the authentication request on the current stack. It sets state CONNECTING and
     * isRegistering, so that the next processResponse is read as the authentication reply. It does
     * not catch exceptions; sendRequest, its only caller here, handles them through
     * handleConnectionError.
     */
    fun sendAuthenticationRequest() {
        eventListener.setCurrentConnectionState("CONNECTING")
        isRegistering = true
        val reqContext: Context = context
        val login: String? = AccountManager.getUserLoginPwd(reqContext)
        val buildVersion: Int = Build.VERSION.SDK_INT
        // The device id sent is the platform's ANDROID_ID for this app and user.
        val deviceId: String? =
            Settings.Secure.getString(reqContext.getContentResolver(), Settings.Secure.ANDROID_ID)
        var notificationId: String? = PreferenceStore.getPreferences(reqContext)
            .getString("gcm_reg_id", "")
        SdkConfigurationManager.getInstance()
        // The always-connected flavor is the build's with_acm resource.
        val isAlwaysConnected: Boolean = reqContext.resources.getBoolean(com.dormeren.smartms.R.bool.with_acm)
        val remoteAlwaysConnectedMode: Boolean = PreferenceStore.getPreferences(reqContext)
            .getBoolean("AlwaysConnected", false)
        // The token is "NOTIFICATIONS_DISABLED" in always-connected mode, and also when no push id
        // is stored yet, in which case push registration is started too. Only a stored non-blank
        // push id is sent as is.
        if (isAlwaysConnected || remoteAlwaysConnectedMode)
            notificationId = "NOTIFICATIONS_DISABLED" else if ((StringUtil.isBlank(notificationId))) {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "handleAuthentificationRequest"
                ), "AUTHENTICATION", " Start Register the application "
            )
            PushNotifManager.registerPushNotif(SdkEnvironment.sdkState.context)
            notificationId = "NOTIFICATIONS_DISABLED"
        }
        val request: AuthenticationRequest = AuthenticationRequest(reqContext)
        request.provisioningUrl = login
        request.deviceId = deviceId
        request.authenticationToken = notificationId
        //check for authentication confirmation
        val prefs = PreferenceStore.getPreferences(reqContext)
        // The confirmation flag is used once: it is copied into the request, then cleared in
        // preferences so later authentications do not repeat it.
        val confirmation: Boolean = prefs.getBoolean("do_auth_confirmation", false)
        if (confirmation) {
            request.confirmation = confirmation
            prefs.putBoolean("do_auth_confirmation", false)
        }
        // Built like any other request. Codes 3 and 19 aside, it keeps the current Call-ID, and
        // CSeq is increased after the send.
        val newRequest: Request? = buildRequest(request)
        val cTransaction: ClientTransaction = sipProvider!!.getNewClientTransaction(newRequest)
        Logger.d(
            Pair.create(
                "SipConnection",
                "handleAuthentificationRequest"
            ), "SIP", "SIP Stack - send authentication SIP message"
        )
        Logger.i(
            Pair.create(
                "SipConnection",
                "sendClientTransaction"
            ), "SIP", "Start of sending clientTransaction ..."
        )
        cTransaction.sendRequest()
        Logger.i(
            Pair.create(
                "SipConnection",
                "sendClientTransaction"
            ), "SIP", "End of sending clientTransaction !"
        )
        cseqNumber++
    }

    /**
     * Resets the stored notification counter and first-received date to 0 after logging their old
     * values. processResponse calls it on each successful authentication.
     */
    fun initGcmParameters() {
        val reqContext: Context = context
        val gcmNotificationsCnt: Int = PreferenceStore.getPreferences(reqContext)
            .getInt(0, "notifications_received_count")
        Logger.d(
            Pair.create(
                "SipConnection",
                "initGCMParameters"
            ),
            "SIP",
            ConfigurationLabelHelper.getLabel(
                "initGCMParameters : old GCM notifications count is ",
                gcmNotificationsCnt
            )
        )
        PreferenceStore.getPreferences(reqContext)
            .put("notifications_received_count", 0)
        Logger.d(
            Pair.create(
                "SipConnection",
                "initGCMParameters"
            ), "SIP", "initGCMParameters : new GCM notifications count is 0"
        )

        //init first GCM received date
        val firstNotificationDate: Long = PreferenceStore.getPreferences(reqContext)
            .getLong(0L, "first_notification_received_date")
        Logger.d(
            Pair.create(
                "SipConnection",
                "initGCMParameters"
            ),
            "SIP",
            LogHelper.format(
                firstNotificationDate,
                "initGCMParameters : old first GCM notification received date is "
            )
        )
        PreferenceStore.getPreferences(reqContext)
            .putLong("first_notification_received_date", 0L)
        Logger.d(
            Pair.create(
                "SipConnection",
                "initGCMParameters"
            ), "SIP", "initGCMParameters : new first GCM notification received date is 0"
        )
    }

    /**
     * Ends the current request: the holder is cleared, then event 6 is sent with the request's
     * uuid. A holder with a null request throws at the !! here. With no holder, only a warning is
     * logged.
     */
    fun notifyManagerForRequestCompleted() {
        if (this.currentRequestHolder != null) {
            val requestUuid: String? = this.currentRequestHolder!!.request!!.uuid
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "notifyManagerForRequestCompleted"
                ),
                "SIP",
                "Send OUTGOING_REQUEST_COMPLETED event for request uuid = " + requestUuid
            )
            // Cleared before the event, so a sendRequest triggered from the listener can set a new
            // holder without it being wiped here.
            this.currentRequestHolder = null
            eventListener.sendEvent(6, requestUuid)
        } else {
            Logger.w(
                Pair.create(
                    "SipConnection",
                    "notifyManagerForRequestCompleted"
                ), "SIP", "could not send event to SipManager cause mCurrentRequestHolder is null"
            )
        }
    }

    /**
     * Replaces the stack completely: disconnect, clear the stack fields, clear authentication,
     * create a new Call-ID, set the factory path name, then create factories and the stack. The
     * order matters: createSipStack needs the reset factory, and getProperties reads paramsLoaded
     * and fallbackPort as they stand.
     */
    fun reconnect() {
        Logger.d(
            Pair.create(
                "SipConnection",
                "reconnect"
            ), "SIP", "Reconnect"
        )
        disconnect()
        Logger.d(
            Pair.create(
                "SipConnection",
                "connect"
            ), "SIP", "Connect"
        )


        //Reset Stack and related
        sipStack = null
        sipProvider = null
        // disconnect left listeningPoint set; clearing it here means a failed createSipStack
        // leaves no stale port for buildRequest.
        listeningPoint = null

        //Reset Flags
        isAuthenticated = false

        // Unlike buildRequest, every reconnect gets a new Call-ID. sendResponse then refuses
        // requests still arriving on the old one.
        callIdGeneration++

        //generate new callId
        try {
            val ccid: String = SecurityUtil.generateCallID(
                context, SdkEnvironment.sdkState.context.getPackageName(),
                (ResourceProvider.getInstance().resources as Resources).getBoolean(2131034212)
            )
            callId.setCallId(ccid)
        } catch (e: ParseException) {
        }

        // The path name comes from a resource and is set before the factories and stack are
        // created from it.
        sipFactory.setPathName((ResourceProvider.getInstance().resources as Resources).getString(2132019208))
        createFactories(sipFactory)
        createSipStack(sipFactory)
    }

    /**
     * Sends a keep-alive heartbeat to the proxy in use, but only when a live stack exists;
     * otherwise it does nothing.
     */
    fun sendDoubleCRLF() {
        if ((sipStack != null) &&
            sipStack!!.isAlive()
        ) {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "sendDoubleCRLF"
                ), "SIP|KEEP_ALIVE", "send double CRLF is running..."
            )
            val listeningPoints: Iterator<*>? = sipStack!!.listeningPoints
            if ((listeningPoints != null) &&
                listeningPoints.hasNext()
            ) {
                // Only the first listening point is used; createSipStack creates exactly one.
                val lp: ListeningPointImpl = listeningPoints.next() as ListeningPointImpl
                try {
                    // The SIP server in use (outbound proxy "host:port") gets the CRLFCRLF ping.
                    val proxy = (if (!fallbackPort) outboundProxy else fallbackOutboundProxy)!!
                    // For example, "H:5061" splits at the last ':' into host "H" and port 5061. A
                    // null proxy or a non-numeric port throws and is logged below.
                    lp.sendHeartbeat(proxy.substringBeforeLast(':'), proxy.substringAfterLast(':').toInt())
                } catch (e: Exception) {
                    Logger.e(
                        Pair.create(
                            "SipConnection",
                            "sendDoubleCRLF"
                        ), e, "SIP", "Error "
                    )
                }
            }
        }
    }

    /**
     * Forwards the keep-alive margin timeout to the listener as event 14, with no payload.
     */
    fun notifyKeepAliveMarginTimeOut() {
        Logger.d(
            Pair.create(
                "SipConnection",
                "notifyKeepAliveMarginTimeOut"
            ), "SIP|KEEP_ALIVE", "notify Keep Alive Margin TimeOut"
        )
        eventListener.sendEvent(14, null)
    }

    /************************
     * SIP LISTENER CALLBACKS START
     */
    override fun processDialogTerminated(event: DialogTerminatedEvent?) {
        // Handles a terminated dialog by logging it; no state changes here.
        event!!.getDialog().getCallId().getCallId()
        event.getDialog().getDialogId()
        event.getDialog().getLocalTag()
        Logger.d(
            Pair.create(
                "SipConnection",
                "processDialogTerminated"
            ), "SIP", "SIP Stack - processDialogTerminated : ---> "
        )
    }

    override fun processIOException(event: IOExceptionEvent?) {
        Logger.d(
            Pair.create(
                "SipConnection",
                "processIOException"
            ), "SIP", "SIP Stack - processIOException : ---> "
        )
        // The served stack reports a closed or failed connection here (IOExceptionEventExt gives
        // the reason): run the socket-closed path so that the reconnection still happens.
        processSocketClosed()
    }

    /**
     * Incoming server requests are not answered here. They go to the listener as event 5, and the
     * reply is sent later through sendResponse.
     */
    override fun processRequest(requestEvent: RequestEvent?) {
        if (requestEvent == null) {
            Logger.w(
                Pair.create(
                    "SipConnection",
                    "processRequest"
                ), "SIP", "SIP Stack - processRequest : requestEvent is null"
            )
            return
        }
        //Now Notify the Manager
        Logger.i(
            Pair.create(
                "SipConnection",
                "processRequest"
            ), "SIP", "Incoming message  received"
        )
        Logger.d(
            Pair.create(
                "SipConnection",
                "processRequest"
            ), "SIP", "SIP Stack - received SIP request from server"
        )
        eventListener.sendEvent(5, requestEvent)
    }

    /**
     * Handles every response. While isRegistering is true, it reads the response as the
     * authentication result: OK stores flags and settings and replays the held request, 500
     * reports event 2, and any other code goes to handleConnectionError. Otherwise it maps 200 to
     * event 1 and 500 to event 3 for the current holder, and always ends by calling
     * notifyManagerForRequestCompleted.
     */
    override fun processResponse(responseEvent: ResponseEvent?) {
        // A null event throws here, before any checks. Only a null response inside it is handled
        // gracefully.
        val response: Response? = responseEvent!!.getResponse()

        if (response == null) {
            Logger.w(
                Pair.create(
                    "SipConnection",
                    "processResponse"
                ), "SIP", "SIP Stack - processResponse : Response is null"
            )
            return
        }
        // This block only logs the arrival of a response; the handling follows below.
        if (!isRegistering) {
            if (this.currentRequestHolder == null) {
                Logger.d(
                    Pair.create(
                        "SipConnection",
                        "processResponse"
                    ), "SIP", "SIP Stack - Received SIP response from server"
                )
            } else if (this.currentRequestHolder!!.request != null) {
                val reqPriority: Int = (this.currentRequestHolder!!.request?.getRequestCode() ?: -1) as Int
                if ((reqPriority != 19 || reqPriority != 3)) {
                    Logger.d(
                        Pair.create(
                            "SipConnection",
                            "processResponse"
                        ), "SIP", "SIP Stack - Received SIP response from server"
                    )
                }
            }
        }

        if (isRegistering) {
            // Cleared first, so any response that arrives during the processing below takes the
            // normal branch.
            isRegistering = false
            //retrieve the status code
            var statusCode: Int

            try {
                Logger.d(
                    Pair.create(
                        "SipConnection",
                        "processResponse"
                    ), "SIP", "processResponse : unregisterNetworkReceiver"
                )
                // The SipConnection network receiver is unregistered, and messages-waiting is
                // updated from the response, before the status is examined. Failures here are
                // logged and do not stop the status handling.
                NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.SipConnection)
                MessagesWaitingManager.getInstance().setMessagesWaiting(context, response)
            } catch (e: Exception) {
                Logger.e(
                    Pair.create(
                        "SipConnection",
                        "processResponse"
                    ), e, "SIP", "Error in manager update: "
                )
            }
            try {
                statusCode = response.getStatusCode()
                when (statusCode) {
                    Response.OK -> {
                        Logger.i(
                            Pair.create(
                                "SipConnection",
                                "processResponse"
                            ), "SIP", "Authentication response : OK"
                        )
                        // Permissions, subscriber data and the subscription check are read from
                        // this response only when company-id login is off.
                        val useCompanyId: Boolean =
                            PreferenceStore.getPreferences(SdkEnvironment.getContext())
                                .getBoolean("login_use_company_id", true)
                        if (!useCompanyId) {
                            val voipAllowed: Boolean = AuthenticationParser.isVoipAllowed(response)
                            val callOutAllowed: Boolean = AuthenticationParser.isCallOutAllowed(response)
                            PreferenceStore.getPreferences(context)
                                .putBoolean("AllowVoip", voipAllowed)
                            PreferenceStore.getPreferences(context)
                                .putBoolean("AllowCallOut", callOutAllowed)
                            val subscriberName: String? = AuthenticationParser.getSubscriberName(response)
                            val subscriberScope: String? = AuthenticationParser.getSubscriberEmail(response)
                            SubscriberUtil.processResponse(context, subscriberName, subscriberScope)

                            //check for periodical subscription
                            val periodicalSubscription: String? =
                                AuthenticationParser.getPeriodicalSubscriptionType(response)
                            // A disallowed subscription ends handling with event 2 and a JSON
                            // error. isAuthenticated stays false, and the held request is neither
                            // replayed nor completed.
                            if ((periodicalSubscription != null) &&
                                PreferenceStoreFactory.isSubscriptionNotAllowed(context, periodicalSubscription)
                            ) {
                                val jsonObject: JSONObject = JSONObject()
                                jsonObject.put("error", "NOT_ALLOWED_SUBSCRIPTION")
                                eventListener.sendEvent(2, jsonObject.toString())
                                return
                            }
                        }
                        // The state becomes CONNECTED before the error flags are reset and the
                        // services resumed, and before the listener gets event 13.
                        eventListener.setCurrentConnectionState("CONNECTED")
                        //If a company error was received, reset it and resume all services
                        val companyErrorReceived: Boolean = PreferenceStore.getPreferences(context)
                            .getBoolean("company_error_received", false)
                        // After a successful authentication, the device-id, OpenID and company
                        // error markers are all cleared.
                        PreferenceStore.getPreferences(context)
                            .putBoolean("should_change_device_id", false)
                        PreferenceStore.getPreferences(context)
                            .putBoolean("openid_token_expired_error", false)
                        PreferenceStore.getPreferences(context).putBoolean("openid_sip_error", false)
                        PreferenceStore.getPreferences(context)
                            .putBoolean("company_error_received", false)
                        PreferenceStore.getPreferences(context)
                            .putString("company_error_reason", "")
                        // Only if a company error had been recorded are geolocation, beacon,
                        // scheduling, VoIP and the channels restarted.
                        if (companyErrorReceived) {
                            Logger.i(
                                Pair.create(
                                    "SipConnection",
                                    "processResponse"
                                ), "SIP",
                                "reset CompanyErrorReceived preference, resume services"
                            )
                            val smartMsManager = SmartMsManager.getInstance()
                            GeolocManager.getInstance()
                            GeolocManager.launchGeolocation(context)
                            GeolocationManager.instance!!.handleStartGeolocationBeaconEvent(context)
                            ValviRoManager.instance.handleAppRestarted(context)
                            VoipSessionManager.getInstance().checkVoipAlwaysConnectedMode(context)
                            smartMsManager.startChannelAlreadyForceClosed()
                        }
                        initGcmParameters()

                        //tell the Manager the connection has been authenticated
                        eventListener.sendEvent(13, this.currentRequestHolder)


                        //notify manager for previous message in always connected mode
                        val needToNotifyPrevious: Boolean = AuthenticationParser.needToNotifyPrevious(response)
                        Logger.i(
                            Pair.create(
                                "SipConnection",
                                "processResponse"
                            ),
                            "SIP",
                            "processResponse : needToNotifyPrevious = $needToNotifyPrevious"
                        )
                        if (needToNotifyPrevious) {
                            AlwaysConnectedNotificationManager.getInstance().showSilentMessages(context)
                        }

                        //sync conversations
                        val needSyncConversationList: Boolean =
                            AuthenticationParser.needToSyncConversationList(response)
                        PreferenceStore.getPreferences(context)
                            .putBoolean("needSyncConversationList", needSyncConversationList)

                        //set need to sync process list
                        val needToSyncProcessesList: Boolean =
                            AuthenticationParser.needToSyncProcessesList(response)
                        PreferenceStore.getPreferences(context)
                            .put("needSyncProcessList", needToSyncProcessesList)

                        //Check latest icon pack version
                        var latestTemplateIconPackVersion = -1
                        // Header names are compared as exact lowercase strings. If the header is
                        // missing, the version stays -1 when passed to MyBusinessManager.
                        var backendVersion: String? = ""
                        var headerNames = response.headerNames
                        while (headerNames.hasNext()) {
                            val headerkey = headerNames.next() as String
                            if (headerkey.equals("latesttemplateiconpackversion")) {
                                val header =
                                    response.getHeader("latesttemplateiconpackversion") as SIPHeader?
                                if (header != null && (header.value != null)) {
                                    // A value that is not an integer throws NumberFormatException,
                                    // which the outer catch sends to handleConnectionError even
                                    // though authentication succeeded.
                                    latestTemplateIconPackVersion = ((header.value) as String).toInt()
                                    break
                                }
                            }
                        }
                        // The backend version is stored on each successful authentication,
                        // replacing the previous value.
                        backendVersion = AuthenticationParser.getBackendVersion(response)
                        PreferenceStore.getPreferences(context).putString("backend_version", backendVersion)
                        MyBusinessManager.getInstance().checkTemplateIconPackVersionForUpdate(
                            latestTemplateIconPackVersion,
                            context
                        )

                        //Check latest GEOLOCATION icon pack version
                        var latestGeolocationIconPackVersion = -1
                        headerNames = response.headerNames
                        while (headerNames.hasNext()) {
                            val headerkey = headerNames.next() as String
                            if (headerkey.equals("latestgeolocationiconpackversion")) {
                                val header =
                                    response.getHeader("latestgeolocationiconpackversion") as SIPHeader?
                                if (header != null && (header.value != null)) {
                                    latestGeolocationIconPackVersion = ((header.value) as String).toInt()
                                    break
                                }
                            }
                        }
                        Logger.d(
                            Pair.create(
                                "SipConnection",
                                "processResponse"
                            ),
                            "SIP",
                            "processResponse : needToSyncProcessesList = " + needToSyncProcessesList + ", needToSyncConversationList = " + needSyncConversationList + ", latestTemplateIconPackVersion = " + latestTemplateIconPackVersion + ", backendVersion = " + backendVersion + ", latestGeolocationIconPackVersion = " + latestGeolocationIconPackVersion
                        )
                        GeolocationPinManager.getInstance()
                            .checkIconPackVersion(latestGeolocationIconPackVersion, context)

                        //resend request if needed or notify if no request available
                        isAuthenticated = true
                        // The replayed holder must exist with a request. Priority 13 is reported
                        // as done without being sent again; any other request is resent now that
                        // isAuthenticated is true. A queued authentication (3, Authenticator.connect) is
                        // answered by this response: it is done too, not sent again.
                        if (this.currentRequestHolder!!.request!!.getRequestCode().let { it == 13 || it == 3 }) {
                            eventListener.sendEvent(
                                1,
                                this.currentRequestHolder
                            )
                            notifyManagerForRequestCompleted()
                        } else sendRequest(this.currentRequestHolder!!)
                        SdkEnvironment.refreshApplicationInfo(AuthenticationParser.getLatestApplicationInfo(response))
                    }

                    // A 500 here reports event 2 with the body text, or "" when there is none.
                    // isAuthenticated stays false and no fallback is tried.
                    Response.SERVER_INTERNAL_ERROR -> {
                        Logger.d(
                            Pair.create(
                                "SipConnection",
                                "processResponse"
                            ), "SIP", "SIP Stack - Authentication failed"
                        )
                        Logger.i(
                            Pair.create(
                                "SipConnection",
                                "processResponse"
                            ), "SIP", "Authentication response : failed :SERVER_INTERNAL_ERROR"
                        )
                        val rawContent: Any? = response.getContent()
                        // The content is expected as bytes; another type throws ClassCastException
                        // into the catch below.
                        var content: String? = if ((rawContent != null)) String(rawContent as ByteArray) else null
                        content = if ((TextUtils.isEmpty(content))) "" else content

                        //tell the Manager the authentication failed
                        eventListener.sendEvent(2, content)
                    }

                    else -> {
                        Logger.i(
                            Pair.create(
                                "SipConnection",
                                "processResponse"
                            ), "SIP", "Authentication response : failed ,SIP error code:$statusCode"
                        )
                        // Any other status, such as 401 or 503, is turned into an exception, so it
                        // goes through handleConnectionError and its port and FQDN fallback.
                        throw Exception("Unsupported error code: $statusCode")
                    }
                }
            } catch (e: Exception) {
                // Runs for unexpected codes and for any exception in the OK path, including a null
                // currentRequestHolder at the replay.
                Logger.e(
                    Pair.create(
                        "SipConnection",
                        "processResponse"
                    ), e, "SIP", "Error in processResponse when mIsRegistering = true "
                )
                handleConnectionError()
            }
        } else {
            // The normal branch covers the response to a request sent while authenticated. Only
            // 200 and 500 produce an event; other codes just complete the request in the finally
            // block.
            var responseContent: String? = null
            try {
                val rawResponse: Any? = response.getContent()
                responseContent = if ((rawResponse != null)) String(rawResponse as ByteArray) else null

                //retrieve the status code
                var statusCode: Int = response.getStatusCode()
                if (!isRegistering) {
                    if (this.currentRequestHolder == null) {
                        Logger.d(
                            Pair.create(
                                "SipConnection",
                                "processResponse"
                            ), "SIP", "SIP Stack - Received SIP response from server"
                        )
                    } else if (this.currentRequestHolder!!.request != null) {
                        val reqPriority: Int = (this.currentRequestHolder!!.request?.getRequestCode() ?: -1) as Int
                        if ((reqPriority != 19 || reqPriority != 3)) {
                            Logger.d(
                                Pair.create(
                                    "SipConnection",
                                    "processResponse"
                                ), "SIP", "processResponse : statusCode -- " + statusCode
                            )
                        }
                    }
                }
                when (statusCode) {
                    Response.OK -> {
                        Logger.i(
                            Pair.create(
                                "SipConnection",
                                "processResponse"
                            ),
                            "SIP",
                            "Outgoing message response : OK"
                        )
                        if (this.currentRequestHolder != null) {
                            // The response body becomes the holder's label, so the listener
                            // receives it with event 1.
                            this.currentRequestHolder!!.label = responseContent
                            val request: BaseRequest? = this.currentRequestHolder!!.request
                            if (request!!.getRequestCode() == 13) {
                                //notify manager for previous message in always connected mode
                                val needToNotifyPrevious: Boolean =
                                    AuthenticationParser.needToNotifyPrevious(response)
                                Logger.i(
                                    Pair.create(
                                        "SipConnection",
                                        "processResponse"
                                    ), "SIP", "processResponse : needToNotifyPrevious = $needToNotifyPrevious"
                                )
                                if (needToNotifyPrevious) {
                                    AlwaysConnectedNotificationManager.getInstance().showSilentMessages(context)
                                }
                            } else if (request.getRequestCode() == 17 ||
                                request.getRequestCode() == 41 ||
                                request.getRequestCode() == 15 ||
                                request.getRequestCode() == 12 ||
                                request.getRequestCode() == 36 ||
                                request.getRequestCode() == 37 ||
                                request.getRequestCode() == 39
                            ) {
                                // For these request codes, a "messagereceptiontime" header, when
                                // present, replaces the label taken from the body with its value.
                                val headerEnNames: ListIterator<*>? = response.getHeaderNames()
                                if (headerEnNames != null) {
                                    var messageReceptionTimeKey: String? = null
                                    while (headerEnNames.hasNext()) {
                                        val key: String? = headerEnNames.next() as String?
                                        if ((key == "messagereceptiontime")) {
                                            messageReceptionTimeKey = key
                                            break
                                        }
                                    }
                                    if (messageReceptionTimeKey != null) {
                                        //get header entry
                                        val messageReceptionTimeObj: SIPHeader? =
                                            response.getHeader("messagereceptiontime") as SIPHeader?
                                        if (messageReceptionTimeObj != null) {
                                            val messageReceptionTime: String =
                                                java.lang.String.valueOf(messageReceptionTimeObj.getValue())
                                            this.currentRequestHolder!!.label = messageReceptionTime
                                        }
                                    }
                                }
                            }
                            // Event 1 carries the holder with its label. Completion with event 6
                            // follows in the finally block.
                            eventListener.sendEvent(
                                1,
                                this.currentRequestHolder
                            )
                        } else {
                            Logger.w(
                                Pair.create(
                                    "SipConnection",
                                    "processResponse"
                                ), "SIP", "could not send event:SUCCESS to SipManager cause mCurrentRequestHolder is null"
                            )
                        }
                    }

                    Response.SERVER_INTERNAL_ERROR -> {
                        Logger.i(
                            Pair.create(
                                "SipConnection",
                                "processResponse"
                            ), "SIP", "Outgoing message response : : failed:SERVER_INTERNAL_ERROR"
                        )
                        // On 500, the label is the body and the listener receives event 3 with the
                        // holder.
                        if (this.currentRequestHolder != null) {
                            this.currentRequestHolder!!.label = responseContent
                            eventListener.sendEvent(
                                3,
                                this.currentRequestHolder
                            )
                        } else {
                            Logger.w(
                                Pair.create(
                                    "SipConnection",
                                    "processResponse"
                                ), "SIP", "could not send event:NORMAL_FAILED to SipManager cause mCurrentRequestHolder is null"
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions in this branch are only logged; unlike the authentication branch,
                // they do not trigger handleConnectionError.
                Logger.e(
                    Pair.create(
                        "SipConnection",
                        "processResponse"
                    ), e, "SIP", "Error in processResponse when mIsRegistering = false "
                )
            } finally {
                // The request is completed whatever the status or any exception, so the holder is
                // always cleared and event 6 follows.
                notifyManagerForRequestCompleted()
            }
        }
    }

    /**
     * Handles a closed connection, also called from processIOException. Repeated calls during
     * handling are ignored. It holds a wake lock, waits 750 ms, reports event 4 with retryCount 23
     * for the held request or an empty holder, and then, in always-connected mode, stops the
     * keep-alive or runs a security check.
     */
    fun processSocketClosed() {
        // Cleared before the duplicate check, so even an ignored repeat leaves the connection
        // unauthenticated.
        isAuthenticated = false
        Logger.i(
            Pair.create(
                "SipConnection",
                "processSocketClosed"
            ), "SIP", "Connection closed (CLOSED)"
        )

        //Avoid multiple events for socket closed
        if (socketClosing) {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "processSocketClosed"
                ), "SIP", "SocketClosed event is already received and in processing"
            )
            return
        }
        // This wake lock is not released here; disconnect releases it on the next teardown.
        WakeLockManager.getInstance(context).acquire(TaskType.SipConnection)
        socketClosing = true
        Logger.i(
            Pair.create(
                "SipConnection",
                "processSocketClosed"
            ), "SIP", "SIP Stack - SIP Socket has been closed by server"
        )
        try {
            // The pause runs on the calling thread while socketClosing is true, so during it
            // sendRequest drops non-19 requests and sendResponse drops responses.
            Thread.sleep(750)
        } catch (e: InterruptedException) {
            Logger.e(
                Pair.create(
                    "SipConnection",
                    "processSocketClosed"
                ), e, "SIP", "Error!"
            )
            // Restores the interrupt flag that Thread.sleep cleared, then handling continues.
            Thread.currentThread().interrupt()
        }
        // The held request is taken out before the event, so a late response or timeout for it
        // finds no holder.
        var holder: RequestContext? = this.currentRequestHolder
        this.currentRequestHolder = null
        if (holder == null) {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "processSocketClosed"
                ), "SIP", "SIP Stack - Socket closed with no request ongoing (RequestHolder is null)"
            )
            holder = RequestContext(null, null, null)
        }
        Logger.d(
            Pair.create(
                "SipConnection",
                "processSocketClosed"
            ), "SIP", "Send ERROR event"
        )
        holder.retryCount = 23
        eventListener.sendEvent(4, holder)
        // Reset right after the event, so a sendRequest made from the listener for event 4 is not
        // dropped.
        socketClosing = false

        SdkConfigurationManager.getInstance()
        val isAlwaysConnectedModeFlavor: Boolean = PreferenceStoreFactory.getPreferences(context).isAlwaysConnectedMode
        val remoteAlwaysConnectedMode: Boolean = PreferenceStore.getPreferences(context)
            .getBoolean("AlwaysConnected", false)
        Logger.d(
            Pair.create(
                "SipConnection",
                "processSocketClosed"
            ), "SIP", ConfigurationTextHelper.translate("isAlwaysConnectedModeFlavor = ", isAlwaysConnectedModeFlavor)
        )
        Logger.d(
            Pair.create(
                "SipConnection",
                "processSocketClosed"
            ), "SIP", ConfigurationTextHelper.translate("remoteAlwaysConnectedMode = ", remoteAlwaysConnectedMode)
        )
        // In always-connected mode, if the user is no longer authenticated or the login status is
        // 3, the keep-alive is stopped; otherwise the positive security check runs.
        if (isAlwaysConnectedModeFlavor || remoteAlwaysConnectedMode) {
            val isAuth: Boolean = AccountManager.isUserAuthenticated(context)
            val loginStatus: Int = OpenIDConnectManager.getLoginStatus()
            if (!isAuth || loginStatus == 3) {
                Logger.i(
                    Pair.create(
                        "SipConnection",
                        "processSocketClosed"
                    ), "SIP", "stop reconnecting : application is not enabled"
                )
                KeepAliveHelper.stopKeepAlive(context)
                return
            }
            PositiveSecurityManager.getInstance().checkSecurity()
        }
    }

    /**
     * Handles a transaction timeout: it clears authentication and reports event 4 with retryCount
     * 17 for the current holder, if there is one, then clears the holder.
     */
    override fun processTimeout(event: TimeoutEvent?) {
        isAuthenticated = false
        val connectionTimeout: String = event!!.getTimeout().toString()
        Logger.d(
            Pair.create(
                "SipConnection",
                "processTimeout"
            ), "SIP",
            PreferenceStore.concat("SIP Stack - SIP connection timeout (timeout == ", connectionTimeout, ")")
        )
        Logger.i(
            Pair.create(
                "SipConnection",
                "processTimeout"
            ), "SIP", "Connection closed (TIMEOUT)"
        )
        if (this.currentRequestHolder != null) {
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "processTimeout"
                ), "SIP", "Send ERROR event and NETWORK_SIP_TIMEOUT errorCode"
            )
            this.currentRequestHolder!!.retryCount = 17
            eventListener.sendEvent(4, this.currentRequestHolder)
        } else {
            Logger.w(
                Pair.create(
                    "SipConnection",
                    "processTimeout"
                ), "SIP", "could not send event to SipManager cause mCurrentRequestHolder is null"
            )
        }
        // Cleared in either case, so a response that arrives later for this request finds no
        // holder.
        this.currentRequestHolder = null
    }

    /**
     * Handles a terminated transaction by logging whether it was a server or client transaction.
     */
    override fun processTransactionTerminated(event: TransactionTerminatedEvent?) {
        Logger.d(
            Pair.create(
                "SipConnection",
                "processTransactionTerminated"
            ), "SIP", "SIP Stack - processTransactionTerminated : ---> "
        )
        if (event!!.isServerTransaction()) {
            val applicationData: Any? = event.getServerTransaction().getApplicationData()
            if (applicationData != null) String(applicationData as ByteArray)
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "processTransactionTerminated"
                ), "SIP", "processTransactionTerminated : ServerTransaction"
            )
        } else {
            val applicationData: Any? = event.getClientTransaction().getApplicationData()
            if (applicationData != null) String(applicationData as ByteArray)
            Logger.d(
                Pair.create(
                    "SipConnection",
                    "processTransactionTerminated"
                ), "SIP", "processTransactionTerminated : ClientTransaction"
            )
        }
    }

    /**
     * Arms the next keep-alive after timeout. A timeout of 0 or less does nothing and does not
     * cancel an earlier timer or alarm. On the timer path, the delay is milliseconds, as
     * Timer.schedule takes.
     */
    fun rescheduleKeepAliveTimeout(timeout: Long) {
        Logger.d(
            Pair.create(
                "SipConnection",
                "rescheduleKeepAliveTimeout"
            ),
            "SIP|KEEP_ALIVE",
            LogHelper.format(timeout, "reschedule keep alive timeout with Timeout = ")
        )
        if (timeout > 0) {
            Logger.d(
                Pair.create(
                    "KeepAliveHelper",
                    "startKeepAlive"
                ),
                "SIP|KEEP_ALIVE",
                StringFormatter.format(timeout, "startKeepAlive with alwaysConnectedKeepaliveDelay = ", " ...")
            )
            // Since && binds tighter than ||, the timer is used when the device is idle and exempt
            // from battery optimisation, or on API level S and above; the alarm is used in every
            // other case.
            if (CommonUtil.isDeviceIdleMode2(context) && CommonUtil.isIgnoringBatteryOptimizations2(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Logger.d(
                    Pair.create(
                        "KeepAliveHelper",
                        "startKeepAlive"
                    ),
                    "SIP|KEEP_ALIVE",
                    "device marshmallow or above in Idle mode and whiteListed : acquire wake lock and use timer"
                )
                // Any previous keep-alive timer is cancelled and dropped before a new one is
                // created, so only one pending ScheduledTask exists.
                val previousTimer: Timer? = KeepAliveHelper.timer
                if (previousTimer != null) {
                    previousTimer.cancel()
                    KeepAliveHelper.timer?.purge()
                    KeepAliveHelper.timer = null
                }
                // The KeepAlive wake lock is acquired before the timer is scheduled; releasing it
                // is left to code outside this file.
                WakeLockManager.getInstance(context).acquire(TaskType.KeepAlive)
                val keepAliveTimer = Timer()
                KeepAliveHelper.timer = keepAliveTimer
                // A new Timer runs one ScheduledTask(1) after the timeout.
                keepAliveTimer.schedule(ScheduledTask(1), timeout)
            } else {
                Logger.d(
                    Pair.create(
                        "KeepAliveHelper",
                        "startKeepAlive"
                    ),
                    "SIP|KEEP_ALIVE",
                    "device below Marshmallow or device not in Idle mode or not whiteListed : use alarm"
                )
                // The fixed request code and the explicit KeepAliveReceiver intent identify the
                // same PendingIntent on every call.
                val broadcast: PendingIntent = PendingIntent.getBroadcast(
                    context, 1680, Intent(context, KeepAliveReceiver::class.java),
                    201326592
                )
                // If the alarm service cannot be obtained, no alarm is set, and the keep-alive is
                // silently not armed.
                val systemService: AlarmManager? = context.getSystemService("alarm") as AlarmManager?
                if (systemService != null) {
                    CommonUtil.setElapsedRealtimeAlarm(systemService, timeout, broadcast)
                }
            }
        }
    }

    /**
     * These settings are shared by all instances. getProperties fills them while paramsLoaded is
     * false, and buildRequest, getProperties and sendDoubleCRLF read them later.
     */
    companion object {
        /**
         * Host part of every Request-URI; it comes from a resource string.
         */
        @JvmField
        var requestUriHost: String? = null
        /**
         * Host chosen by FallbackServerManager.getFqdn() at load time; the proxies, realm and
         * registrar are derived from it.
         */
        @JvmField
        var serverHost: String? = null
        @JvmField
        var viaHost: String? = null
        @JvmField
        var listenAddress: String? = null
        /**
         * Local port for the listening point, taken from a resource integer.
         */
        @JvmField
        var listenPort = 0
        @JvmField
        var maxForwards = 0
        @JvmField
        var tlsEnabled = false
        /**
         * "TLS" or "TCP", used for the listening point and appended to both outbound proxy values.
         */
        @JvmField
        var transport: String? = null
        @JvmField
        var threadAuditInterval: String? = null
        @JvmField
        var reentrantListener: String? = null
        @JvmField
        var threadPoolSize: String? = null
        @JvmField
        var maxListenerResponseTime: String? = null
        @JvmField
        var maxTxLifetimeNonInvite: String? = null
        @JvmField
        var readTimeout: String? = null
        @JvmField
        var sslHandshakeTimeout: String? = null
        @JvmField
        var stackName: String? = null
        @JvmField
        var fallbackStackName: String? = null
        @JvmField
        var traceLevel: String? = null
        /**
         * "host:port" built from the first configured SIP port. sendDoubleCRLF splits it at the
         * last ':'.
         */
        @JvmField
        var outboundProxy: String? = null
        /**
         * "host:port" built from the second configured port. It is used by getProperties and
         * sendDoubleCRLF while fallbackPort is true.
         */
        @JvmField
        var fallbackOutboundProxy: String? = null
        /**
         * Host part of the From URI in buildRequest; always equal to realmDomain after loading.
         */
        @JvmField
        var registrarDomain: String? = null
        @JvmField
        var realmDomain: String? = null
        /**
         * Class name passed to the stack as its TLS security policy when TLS is enabled.
         */
        @JvmField
        val TLS_SECURITY_POLICY_CLASS: String = TlsPolicyEnforcer::class.java.name
    }
}
