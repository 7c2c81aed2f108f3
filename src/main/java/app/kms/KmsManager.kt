/*
 * Runs the KMS key-management agent for the app: initializeService checks the feature flag, loads
 * the native agent library and builds an Agent from stored settings and the access token. It then
 * gets init keys, restores or requests the current and next key materials, plans a renewal alarm,
 * and restores or generates the CSK data before marking the service started and dispatching a
 * state event. Init keys, key materials, CSK data and the renewal timestamp are kept as strings in
 * PreferenceStore, so a restart reuses them instead of asking the KMS again.
 * handleKeyMaterialRenewalTimeout promotes the stored next key to current and reruns the
 * key-material step. stopService clears the agent, init keys and started flag and cancels the
 * alarm.
 */
package app.kms

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.json.JsonSerializer
import app.api.EventBus
import app.call.dispatch.ListenerSubscription
import app.geoloc.EventDispatchListener
import app.keymodel.CskDataModel
import app.keymodel.InitKeysModel
import app.keymodel.KeyProvKeysModel
import app.media.CommonUtil
import buffers.toByteBuffer
import app.mybusiness.process.ProcessCoroutine
import app.oidc.AuthStateManager
import android.content.Context
import android.util.Pair
import app.prefs.PreferenceStoreFactory
import app.di.PreferenceStore
import com.dormeren.mikeysakke.Agent
import com.dormeren.mikeysakke.InitKeys
import com.dormeren.mikeysakke.KeyProvKeys
import com.dormeren.mikeysakke.Log
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import com.dormeren.smartms.lib.core.kms.receiver.KeyMaterielRenewalAlarm
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import logging.KmsLogger
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import kms.RepositoryFactory
import kms.events.KmsStateChangedEvent
import kotlinx.coroutines.CoroutineScope

/**
 * Singleton that extends EventBus, so it can subscribe to named events and dispatch
 * KmsStateChangedEvent to its own listeners.
 */
object KmsManager : EventBus() {
    /** The manager itself, under the names callers use (KmsManager.getInstance() / KmsManager.instance). */
    @JvmStatic
    fun getInstance(): KmsManager = this

    /**
     * Renames the JVM getter to instanceRef, because the default getter name getInstance would
     * clash with the function above.
     */
    @get:JvmName("instanceRef")
    val instance: KmsManager
        get() = this

    /**
     * Set by initializeService when the feature is allowed and disposed by stopService; the
     * subscription made in init is not kept here.
     */
    private var subscription: ListenerSubscription? = null
    /**
     * Becomes true only as the last setup step of initializeService, so any early return there
     * leaves it false and the next call runs the whole setup again.
     */
    var serviceStarted: Boolean = false

    /** Whether initializeService has completed its setup. */
    val isServiceStarted: Boolean
        get() = serviceStarted
    private var mAgent: Agent? = null

    /** The current KMS agent, null while the service is not started. */
    val agent: Agent?
        get() = mAgent
    /**
     * Cache for getInitKeys; generateCurrentKey sets it back to null on failure, so the next
     * lookup reloads it from preferences or the KMS.
     */
    private var initKeys: InitKeys? = null
    /**
     * The three CSK buffers are assigned only in the CSK step of initializeService; reading one
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var mCsk: ByteBuffer
    lateinit var mCskId: ByteBuffer
    lateinit var mCskRand: ByteBuffer
    /**
     * Null means not yet computed; isKmsFeatureAllowed fills it once and returns the cached value
     * after that, and stopService does not reset it.
     */
    var kmsFeatureEnabled: Boolean? = null

    /**
     * Runs on first access to the object, using the SDK context, so the feature-toggle
     * subscription exists even before initializeService is called.
     */
    init {
        // subscribe to KMS toggle change event
        val moduleContext = SdkEnvironment.sdkState.context
        Logger.d(Pair.create("KmsManager", "subscriberForKMSFeatureReceived"), "KMS", "subscriber For KMS Feature Received")
        subscribeToNames(arrayOf("kms.feature.enable.changed"), EventDispatchListener(moduleContext, 2))
    }

    /**
     * Stores each non-null key as JSON; a null argument leaves that slot unchanged, which lets
     * callers update only the current or only the next key.
     */
    private fun storeCurrentAndNextKeys(context: Context, currentKey: KeyProvKeys?, nextKey: KeyProvKeys?) {
        Logger.i(Pair.create("KmsManager", "storeCurrentAndNextKeys"), "KMS", "store current key ${currentKey?.userUri}")
        currentKey?.let {
            val currentKeyJson = KeyProvKeysModel(it.userUri, it.kmsUri, it.userId, it.rsk, it.ssk, it.pvt, it.userKeyPeriodNo)
            PreferenceStore.getPreferences(context).putString("KeyMaterialsCurrent", JsonSerializer().toJson(currentKeyJson))
        }
        Logger.i(Pair.create("KmsManager", "storeCurrentAndNextKeys"), "KMS", "store next key ${nextKey?.userUri}")
        nextKey?.let {
            val nextKeyJson = KeyProvKeysModel(it.userUri, it.kmsUri, it.userId, it.rsk, it.ssk, it.pvt, it.userKeyPeriodNo)
            PreferenceStore.getPreferences(context).putString("KeyMaterialsNext", JsonSerializer().toJson(nextKeyJson))
        }
    }

    /**
     * Asks the agent for key material and keeps it only if validateSigningKeys succeeds; on
     * success it is saved as the current key only. Any exception, including a null agent hitting
     * the !! operator, is logged, clears initKeys and gives null.
     */
    private fun generateCurrentKey(context: Context): KeyProvKeys? {
        try {
            val currentKey = mAgent?.requestKmsKeyProv()
            if (! mAgent!!.validateSigningKeys()) {
                Logger.d(Pair.create("KmsManager", "handleKeyMateriels"), "KMS", "failed to generate material keys")
                return null
            }
            Logger.d(Pair.create("KmsManager", "generateCurrentKey"), "KMS", "current keyMateriel generated : need to store it in preferences")
            storeCurrentAndNextKeys(context, currentKey, null)
            return currentKey
        }
        catch (e: Exception) {
            Logger.e(Pair.create("KmsManager", "generateCurrentKey"), e, "KMS", "failed to generate keyMateriels")
            initKeys = null
        }
        return null
    }


    /**
     * The key material renewal alarm fired: the stored next key material becomes the current one,
     * then the key materials are handled again, which sets it in the agent, requests the following
     * next key and plans its renewal alarm.
     */
    fun handleKeyMaterialRenewalTimeout(context: Context) {
        Logger.i(Pair.create("KmsManager", "handleKeyMaterialRenewalTimeout"), "KMS", "key material renewal alarm received")
        // If no next key is stored, the current key is left as it is and handleKeyMaterials
        // re-checks it.
        PreferenceStore.getPreferences(context).getString("KeyMaterialsNext", null)?.let {
            PreferenceStore.getPreferences(context).putString("KeyMaterialsCurrent", it)
            PreferenceStore.getPreferences(context).remove("KeyMaterialsNext")
        }
        // Zero means no planned renewal, so handleKeyMaterials picks a new random renewal time
        // instead of reusing the one that just fired.
        PreferenceStore.getPreferences(context).putString("KeyMaterialsRenewalNextTimestamp", 0L.toString())
        handleKeyMaterials(context)
    }

    fun stopService(context: Context, eraseGmkCache: Boolean) {
        Logger.i(Pair.create("KmsManager", "stopService"), "KMS", "stop KMS Service ")
        // The also block runs even when subscription is null, so the field always ends up null.
        subscription?.dispose().also{
            subscription = null
        }
        Logger.d(Pair.create("KmsManager", "resetKmsData"), "KMS", "reset all generated keys stored in preferences + reset GMK DB if needed : $eraseGmkCache")
        val mainScope = SdkEnvironment.mApplicationCoroutineScope
        // Reset runs on the IO dispatcher, so stopService returns before the stored key materials
        // are cleared.
        mainScope.launch(Dispatchers.IO) { ControlTask().resetKeyMaterials(eraseGmkCache, context) }

        // Resets the agent's key and salt length, the repository cache and the renewal alarm; the
        // fields below are cleared so the next initializeService rebuilds the agent and reloads
        // init keys.
        Agent.resetKeySaltLength()
        RepositoryFactory.resetCache()
        KeyMaterielRenewalAlarm.cancelRenewalAlarm(context)
        serviceStarted = false
        mAgent = null
        initKeys = null
    }

    /**
     * Starts a GMK sync on the IO dispatcher only when the feature is allowed and an agent exists;
     * both failed checks just log and return.
     */
    fun requestGroupMemberGmk(context: Context) {
        if (! isKmsFeatureAllowed(context)) {
            Logger.w(Pair.create("KmsManager", "getGMKMessagesforGroupMembers"), "KMS", "kms feature is not allowed")
            return
        }
        mAgent ?: let {
            Logger.w(Pair.create("KmsManager", "getGMKMessagesforGroupMembers"), "KMS", "agent is null!")
            return
        }
        val job = GmkKeySyncJob(context)
        val mainScope = SdkEnvironment.mApplicationCoroutineScope
        mainScope.launch(Dispatchers.IO) { job.syncGmkKeys() }
    }

    private fun getInitKeys(context: Context) : InitKeys? {
        // Lookup order is memory, then the "InitKeys" preference, then a KMS request whose result
        // is saved for later starts.
        if (initKeys == null) {
            PreferenceStore.getPreferences(context).getString("InitKeys", null)?.let {
                val keysJson = JsonHelper.fromJson(it, InitKeysModel::class.java) as InitKeysModel
                val myInitKeys = InitKeys()
                myInitKeys.setUserUri(keysJson.userUri)
                myInitKeys.setKmsUri(keysJson.kmsUri)
                myInitKeys.setKPAK(keysJson.kPAK)
                myInitKeys.setZ(keysJson.z)
                myInitKeys.setUserIdFormat(keysJson.userIdFormat)
                myInitKeys.setUserKeyPeriod(keysJson.userKeyPeriod)
                myInitKeys.setUserKeyOffset(keysJson.userKeyOffset)
                initKeys = myInitKeys

                Logger.d(Pair.create("KmsManager", "getInitKeys"), "KMS", "initKeys restored from preferences")
            }
            // With a null agent, requestKmsInit is skipped, initKeys stays null and the !! below
            // throws; the catch logs it and the method returns null.
            if (initKeys == null) {
                try {
                    initKeys = mAgent?.requestKmsInit()

                    val keysJson = InitKeysModel(initKeys!!.getUserUri(), initKeys!!.getKmsUri(), initKeys!!.getKPAK(), initKeys!!.getZ(),
                                                 initKeys!!.getUserIdFormat(), initKeys!!.getUserKeyPeriod(), initKeys!!.getUserKeyOffset())
                    PreferenceStore.getPreferences(context).putString("InitKeys", JsonSerializer().toJson(keysJson))
                    Logger.d(Pair.create("KmsManager", "getInitKeys"), "KMS", "initKeys generated and stored in preferences")
                }
                catch (e: Exception) {
                    Logger.e(Pair.create("KmsManager", "getInitKeys"), e, "KMS", "Exception when request KmsInit !")
                }
            }
        }
        return initKeys
    }

    private fun getOrCreateCurrentKeyMaterial(context: Context) : KeyProvKeys? {

        // Rebuilds KeyProvKeys from the stored JSON; without a stored value it goes straight to
        // generateCurrentKey.
        PreferenceStore.getPreferences(context).getString("KeyMaterialsCurrent", null)?.let {
            val myKeyProvKeys = KeyProvKeys()
            val myKeyProvKeysModel = JsonHelper.fromJson(it, KeyProvKeysModel::class.java) as KeyProvKeysModel
            Logger.d(Pair.create("KmsManager", "getOrCreateCurrentKeyMateriel"), "KMS", "current KeyMateriel restored from preferences")

            myKeyProvKeys.setUserUri(myKeyProvKeysModel.userURI)
            myKeyProvKeys.setKmsUri(myKeyProvKeysModel.kmsUri)
            myKeyProvKeys.setUserId(myKeyProvKeysModel.userId)
            myKeyProvKeys.setRSK(myKeyProvKeysModel.rsk)
            myKeyProvKeys.setSSK(myKeyProvKeysModel.ssk)
            myKeyProvKeys.setPVT(myKeyProvKeysModel.pvt)
            myKeyProvKeys.setUserKeyPeriodNo(myKeyProvKeysModel.userKeyPeriodNo)

            // When initKeys is set, the agent decides whether the restored material is usable;
            // false returns null without requesting new material, leaving that choice to
            // handleKeyMaterials. When initKeys is null, the stored value is ignored and new
            // material is requested.
            initKeys?.let { initData ->
                var currentKey : KeyProvKeys? = null
                if (mAgent!!.setKeyMaterials(initData, myKeyProvKeys))
                    currentKey = myKeyProvKeys

                Logger.d(Pair.create("KmsManager", "getOrCreateCurrentKeyMateriel"), "KMS", "restored current KeyMateriel is expired : ${currentKey == null} ")
                return currentKey
            }
        }
        return generateCurrentKey(context)
    }

    /**
     * Ensures the agent has a current key material, then gets a next key and plans its renewal
     * alarm. Returns true whenever a current key exists, even if getting the next key or planning
     * the alarm failed.
     */
    private fun handleKeyMaterials(context: Context) : Boolean {
        if (mAgent == null) {
            Logger.e(Pair.create("KmsManager", "handleKeyMateriels"), "KMS", "mAgent is null")
            return false
        }

        var currentKey = getOrCreateCurrentKeyMaterial(context)
        var nextKey: KeyProvKeys? = null
        // Fallback order for a missing or rejected current key: promote the stored next key and
        // check it again, then request a new one from the KMS.
        if (currentKey == null) {
            // try to use next key
            PreferenceStore.getPreferences(context).getString("KeyMaterialsNext", null)?.let {
                Logger.d(Pair.create("KmsManager", "handleKeyMateriels"), "KMS", "put nextKeyMateriel to  currentKeyMateriel and check for validity ...")
                PreferenceStore.getPreferences(context).putString("KeyMaterialsCurrent", it)
                PreferenceStore.getPreferences(context).remove("KeyMaterialsNext")
                // The promoted key's renewal is not planned yet, so the stored timestamp is reset
                // to zero.
                PreferenceStore.getPreferences(context).putString("KeyMaterialsRenewalNextTimestamp", 0L.toString())
                currentKey = getOrCreateCurrentKeyMaterial(context)
            }
            if (currentKey == null) {
                currentKey = generateCurrentKey(context)
            }
        }

        // The next key is restored from preferences if present; the elvis branch requests it from
        // the KMS only when no next key is stored.
        currentKey?.let { ck ->
            PreferenceStore.getPreferences(context).getString("KeyMaterialsNext", null)?.let { nextKeyJson ->
                val keysJson = JsonHelper.fromJson(nextKeyJson, KeyProvKeysModel::class.java) as KeyProvKeysModel
                Logger.d(Pair.create("KmsManager", "getOrCreateNextKeyMateriel"), "KMS", "next KeyMateriel restored from preferences")
                nextKey = KeyProvKeys()
                nextKey!!.setUserUri(keysJson.userURI)
                nextKey!!.setKmsUri(keysJson.kmsUri)
                nextKey!!.setUserId(keysJson.userId)
                nextKey!!.setRSK(keysJson.rsk)
                nextKey!!.setSSK(keysJson.ssk)
                nextKey!!.setPVT(keysJson.pvt)
                nextKey!!.setUserKeyPeriodNo(keysJson.userKeyPeriodNo)
            } ?: try {
                getInitKeys(context)?.let {
                    // Start of the following key period: (periodNo + 1) * period - offset; for
                    // periodNo 4, period 100 and offset 20 this gives 5 * 100 - 20 = 480.
                    val timestamp =  (ck.getUserKeyPeriodNo() + 1) * it.getUserKeyPeriod() - it.getUserKeyOffset()
                    val nextKeyGenerated = mAgent!!.requestKmsKeyProvPeriod(timestamp)
                    nextKey = nextKeyGenerated
                    Logger.d(Pair.create("KmsManager", "generateNextKey"), "KMS", "next KeyMateriel generated : need to store it in preferences")
                    storeCurrentAndNextKeys(context, null, nextKeyGenerated)
                }
            } catch (e: Exception) {
                // A failed next-key request is only logged; the current key stays in use and no
                // alarm is planned.
                Logger.e(Pair.create("KmsManager", "generateNextKey"), "KMS", e, "failed to generate keyMateriels")
            }
            nextKey?.let {
                Logger.i(Pair.create("KmsManager", "planNextKeyMaterialRenewalAlarm"), "KMS", "plan the Next Key Material Renewal Alarm")
                // A stored timestamp above zero is reused so restarts keep the same alarm; zero,
                // the default here, means a new time must be chosen.
                PreferenceStore.getPreferences(context).getLong(0L, "KeyMaterialsRenewalNextTimestamp").let { renewalTimestamp ->
                    if (renewalTimestamp > 0L) {
                        // reuse the stored renewal timestamp
                        KeyMaterielRenewalAlarm.startAlarms(context, renewalTimestamp)
                    } else {
                        getInitKeys(context)?.let { ik ->
                            val nextKeyWindow = (ck.getUserKeyPeriodNo() + 1) * ik.getUserKeyPeriod() - ik.getUserKeyOffset()
                            // seconds between the NTP epoch (1900) and the Unix epoch (1970)
                            val maxWindowInHours = nextKeyWindow - 0x83_AA_7E_80
                            // Minimum number of hours before renewal, default 1; it is also
                            // subtracted from the random bound below.
                            val proportionInHours = PreferenceStore.getPreferences(context).getInt(1, "mikeysakke_key_material_renewal_window")

                            // nextInt needs a positive bound, so the window must be larger than
                            // proportionInHours, otherwise IllegalArgumentException is thrown and
                            // not caught here. With a proportion of 1 and a window of 48, the
                            // random value is 0..46 and renewalHour is 1..47.
                            val randomForProportion = SecureRandom().nextInt(maxWindowInHours.toInt() - proportionInHours)
                            val renewalHour = randomForProportion + proportionInHours
                            // Converts the chosen hour count to an absolute time in milliseconds
                            // from now; it is saved before the alarm starts, so a restart reuses
                            // it.
                            val renewalDate = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(renewalHour.toLong())
                            PreferenceStore.getPreferences(context).putString("KeyMaterialsRenewalNextTimestamp", renewalDate.toString())
                            KeyMaterielRenewalAlarm.startAlarms(context, renewalDate)
                        }?:run{
                            Logger.w(Pair.create("KmsManager", "planNextKeyMaterialRenewalAlarm"), "KMS", "initKeys is null")
                        }
                    }
                }
            }
            // Returning from inside let skips the failure log below.
            return true
        } ?: run {
            Logger.e(Pair.create("KmsManager", "handleKeyMateriels"), "KMS", "failed to load/generate currentKey")
        }
        return false
    }

    /**
     * Both settings must be true; they come from two different preference stores. The result is
     * cached, so later changes to either setting are not seen.
     */
    fun isKmsFeatureAllowed(context: Context): Boolean {
        if (kmsFeatureEnabled == null) {
            val isOpenIdAuthenticationMethod = PreferenceStoreFactory.getPreferences(context).getBoolean(
                "authentication_method", false
            )
            val isKmsEnabled = PreferenceStore.getPreferences(context).getBoolean("KmsEnabled", false)
            Logger.i(Pair.create("KmsManager", "initializeService"), "KMS", "isOpenIdAuthenticationMethod = $isOpenIdAuthenticationMethod" +
                    " - isKmsEnabled = $isKmsEnabled")

            kmsFeatureEnabled = isOpenIdAuthenticationMethod && isKmsEnabled
        }
        return kmsFeatureEnabled as Boolean
    }

    fun initializeService(context: Context) {

        // guard for multiple initialization
        if (serviceStarted) {
            // Repeated calls after a successful start do nothing; after a failed start, every step
            // runs again.
            Logger.d(Pair.create("KmsManager", "initializeService"), "KMS", "KMS service is already started !")
            return
        }

        Logger.i(Pair.create("KmsManager", "initializeService"), "KMS", "initialize Service")


        // init VoipSessionManager instance
        VoipSessionManager.getInstance()

        // Group-member and parameter events are subscribed before the library and agent checks, so
        // the subscription stays in place even if setup fails later.
        if (isKmsFeatureAllowed(context)) {
            // subscribe to Group Member Change event
            subscription = subscribeToNames(arrayOf("kms.group.members.changed", "kms.parameters.changed"), EventDispatchListener(context, 1))
        }

        if (! isKmsFeatureAllowed(context)) {
            Logger.i(Pair.create("KmsManager", "initializeService"), "KMS", "kms feature is not allowed (due to KMS or OpenId feature missing)")
            return
        }

        // load MikeySakke Library
        if (!Agent.isLibrarySuccessfullyLoaded()) {
            Logger.i(Pair.create("KmsManager", "initializeService"), "KMS", "load SwMikeySakke library")

            // After a failed load the method returns with serviceStarted false, so the next
            // initializeService call tries to load again.
            Agent.loadLibrary()
            if (!Agent.isLibrarySuccessfullyLoaded()) {
                 Logger.w(Pair.create("KmsManager", "initializeService"), "KMS", "failed to load library !")
                // possible  to retry loading library at next initialization
                return
            }
            Logger.d(Pair.create("KmsManager", "initializeService"), "KMS", "library loaded successfully")
        }

        // Sets the agent library's log level and routes its log output through KmsLogger.
        Log.setLevel(1)
        Log.setLogger(KmsLogger())

        // An existing agent is reused; a new one is built only when none exists.
        var agent: Agent? = mAgent
        agent ?: let {
            // retrieve required informations for KMS server
            val kmsUserCommunity: String? = PreferenceStore.getPreferences(context).getString("mikeysakke_kms_user_community", null)
            val kmsUri: String? = PreferenceStore.getPreferences(context).getString("mikeysakke_kms_uri", null)
            val kmsIsSecured: Boolean = PreferenceStore.getPreferences(context).getBoolean("mikeysakke_kms_is_secured", false)
            val requestTimeout = PreferenceStore.getPreferences(context).getInt(1500, "mikeysakke_kms_request_timeout_ms")

            Logger.d(Pair.create("KmsManager", "buildAgent"), "KMS", "kmsUserCommunity = $kmsUserCommunity /  kmsUri = $kmsUri / isSecured = $kmsIsSecured / requestTimeout = $requestTimeout / accessToken = ${if (AuthStateManager.getAccessToken() != null) "<hidden>" else "null"}")
            // Requires an access token, a non-empty KMS URI and a non-empty user community;
            // otherwise agent stays null and setup stops below.
            if (AuthStateManager.getAccessToken() != null && kmsUri != null && kmsUri.isNotEmpty() && kmsUserCommunity != null && kmsUserCommunity.isNotEmpty()) {
                try {
                    val builder = Agent.Builder()
                    agent = builder.setToken(AuthStateManager.getAccessToken())
                        .setSecurity(kmsIsSecured)
                        .setTimeout(requestTimeout)
                        .setKmsUri(kmsUri)
                        .setCommunity(kmsUserCommunity)
                        // for TLS
                        .setTlsSecurity(true, true)
                        .setCaCertBundleBlob(VoipSessionManager.getInstance().getCaBuff())
                        .setTimeout(10000)
                        .build()
                }
                catch (e: Exception) {
                    Logger.e(Pair.create("KmsManager", "buildAgent"), e, "KMS", "Exception when build Agent!")
                    agent = null
                }
            } else {
                Logger.w(Pair.create("KmsManager", "buildAgent"), "KMS", "accessToken / kmsUri / kmsUserCommunity is/are null or empty")
            }
        }
        // A failed or skipped build stores null, so requestGroupMemberGmk and handleKeyMaterials
        // also refuse to run until a later start succeeds.
        mAgent = agent
        mAgent ?: let {
            Logger.w(Pair.create("KmsManager", "initializeService"), "KMS", "failed to build Agent instance")
            return
        }

        // Only "AEAD_AES_256_GCM" selects the 256 key length; any other value, including the
        // default, selects 128. The salt length is 12 in both cases.
        val algo = PreferenceStore.getPreferences(context).getString("3gpp_kms_mcdata_encryption_algorithm", "AEAD_AES_128_GCM")
        if (algo == "AEAD_AES_256_GCM") {
            Agent.setKeySaltLength(Agent.KEY_LEN_256, 12)
        } else {
            Agent.setKeySaltLength(Agent.KEY_LEN_128, 12)
        }

        // Init keys must be loaded before handleKeyMaterials, because a restored current key is
        // only checked by the agent when initKeys is set.
        initKeys = getInitKeys(context)

        // Without a current key material the service stays not started, and the CSK step and event
        // are skipped.
        if (! handleKeyMaterials(context)) {
            Logger.w(Pair.create("KmsManager", "initializeService"), "KMS", "failed to handle KeyMateriels")
            return
        }

        Logger.i(Pair.create("KmsManager", "handleCSK"), "KMS", "handle csk data")
        // Generate and save CSK or retrieve stored one
        PreferenceStore.getPreferences(context).getString("CskData", null)?.let { cskDataStored ->
            val cskDataJson = JsonHelper.fromJson(cskDataStored, CskDataModel::class.java) as CskDataModel
            try {

                Logger.d(Pair.create("KmsManager", "handleCSK"), "KMS", "csk datas restored from preferences")
                // retrieve base64 encoded datas
                mCsk = CommonUtil.decodeBase64(cskDataJson.cskValue).toByteBuffer()
                mCskId = CommonUtil.decodeBase64(cskDataJson.cskId).toByteBuffer()
                mCskRand = CommonUtil.decodeBase64(cskDataJson.cskRand).toByteBuffer()

                mCsk.flip()
                mCskId.flip()
                mCskRand.flip()
            }
            catch (e: Exception) {
                // A decode failure is only logged, so the CSK fields may stay unassigned and the
                // identity-message step below can then throw.
                Logger.e(Pair.create("KmsManager", "handleCSK"), e, "KMS", "exception when decode csk datas from prefs")
            }
        } ?: run {
            Logger.i(Pair.create("KmsManager", "handleCSK"), "KMS", "cskDataStored is null, generate a new one")
            // generate csk data
            mCsk = Agent.generateCsk()
            mCskId = Agent.generateCskId()
            mCskRand = Agent.generateCskRand()

            // store base64 encoded datas
            val cskBase64String = CommonUtil.encodeBufferToBase64(mCsk)
            val cskIdBase64String = CommonUtil.encodeBufferToBase64(mCskId)
            val cskRandBase64String = CommonUtil.encodeBufferToBase64(mCskRand)
            val cskDataJson = CskDataModel(cskBase64String, cskIdBase64String, cskRandBase64String)
            PreferenceStore.getPreferences(context).putString("CskData", JsonSerializer().toJson(cskDataJson))
        }

        // now the CSK is established, send an IDENTITY MESSAGE TO GMS if not synced
        if (! PreferenceStore.getPreferences(context).getBoolean("CskSynced", false)) {
            // Runs only while "CskSynced" is false; this method never sets that flag, and without
            // a stored GMS identity nothing is sent.
            try {
                mAgent?.let { agent ->
                    PreferenceStore.getPreferences(context).getString("mikeysakke_gms_identity", null)?.let { gmsIdentity ->
                        try {
                            val cskIdentityMessage = agent.generateCskIMessage(gmsIdentity, mCsk, mCskId, mCskRand)
                            val job = ProcessCoroutine(7, context, cskIdentityMessage)
                            val mainScope = SdkEnvironment.mApplicationCoroutineScope
                            // The identity message is sent on the IO dispatcher, so the service is
                            // marked started before the send finishes.
                            mainScope.launch(Dispatchers.IO) { job.invokeSuspend() }
                        }
                        catch (e: Exception) {
                            Logger.e(Pair.create("KmsManager", "handleCSK"), e, "KMS", "Exception on CSK IMESSAGE generation ! ")
                        }
                    }
                }
            }
            catch (e: Exception) {
                Logger.e(Pair.create("KmsManager", "handleCSK"), "KMS", "failed generate CSK IMESSAGE ${e.message}")
            }
        }

        // now KMS Service is started
        serviceStarted = true
        Logger.i(Pair.create("KmsManager", "initializeService"), "KMS", "is KMS Service Ready !")
        // dispatch event
        dispatch(KmsStateChangedEvent(2))

        // GMK sync is requested last, once the agent and key materials are in place.
        requestGroupMemberGmk(context)
    }
}
