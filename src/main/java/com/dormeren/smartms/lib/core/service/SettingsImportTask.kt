/*
 * Imports user settings from a file picked by Uri. The task copies the file into memory, decrypts
 * it with AES-GCM (12-byte IV prefix, 128-bit tag, key = SHA-256 of a decoded key table), then
 * parses the JSON. parseUserSettings writes each recognised setting to preferences or its feature
 * manager, collects the changed values into params, and queues one settings request through
 * SipManager. The callbacks get onStart before the background work and success or failure
 * afterwards, where a non-null JSONObject result means success. Every failure along the way
 * becomes a null result.
 */
package com.dormeren.smartms.lib.core.service

import android.content.Context
import android.net.Uri
import android.util.Pair
import app.task.BaseAsyncTask
import app.beacon.SwBeaconManager
import app.di.PreferenceStore
import app.media.FileUtils
import app.media.StringUtil
import app.messaging2.ResultLogger
import app.mybusiness.process.AutoDeletionManager
import config.AppResources
import app.provider.ContentProviderHelper
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.SettingsMessageRequest
import app.tls.RemoteSettingsKey
import app.voip2.CallManager
import tf.AccountSettingsNotifier
import account.response.ResponseResolver
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.ImportSettingsCallBack
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.account.settings.STWImportSettingsCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import app.geolocation.GeolocationManager
import app.geolocation.StartTrackingCallback
import app.geolocation.StopTrackingCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import com.dormeren.smartms.lib.core.data.sync.item.IntPreferenceWriter
import com.dormeren.smartms.lib.crypto.CipheringUtil
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Import settings task, check import success or not when the user imports settings
 */
class SettingsImportTask : BaseAsyncTask {

    /**
     * Settings import callBack
     */
    @JvmField
    var importCallBack: ImportSettingsCallBack? = null

    /**
     * STWSettings import callBack
     */
    @JvmField
    var stwImportCallBack: STWImportSettingsCallback? = null

    /**
     * Constructor used with one callback
     *
     * @param context
     * task context
     * @param importSettingsCallBack
     * callback
     */
    constructor(context: Context, importSettingsCallBack: ImportSettingsCallBack?) : super(context, 1) {
        // Only the callback given to the chosen constructor is set; the other stays null and its
        // notifications are skipped.
        this.importCallBack = importSettingsCallBack
    }

    /**
     * Constructor used with one callback
     *@param context
     * task context
     * @param stwImportSettingsCallBack
     * callback
     */
    constructor(context: Context, stwImportSettingsCallBack: STWImportSettingsCallback) : super(context, 1) {
        // Used with the STW callback, which also receives the context and the parsed JSON during
        // background work.
        this.stwImportCallBack = stwImportSettingsCallBack
    }

    /**
     * Runs before doInBackground, so both callback kinds see onStart before any file access.
     */
    override fun onPreExecute() {
        super.onPreExecute()
        if (stwImportCallBack != null) {
            // The weak reference may already be cleared, in which case the callback receives a
            // null context.
            stwImportCallBack!!.onStart((reference.get() as Context?))
        }
        if (importCallBack != null) {
            importCallBack!!.onStart()
        }
    }

    /**
     * Expects params[0] to be the settings file Uri. Any other type fails the cast here rather
     * than producing a null result.
     */
    override fun doInBackground(vararg params: Any?): Any? {
        val context = (reference.get() as Context?)
        // A lost context or missing Uri ends the task with null, which onPostExecute reports as a
        // failure.
        if (context == null || params == null || params.isEmpty()) {
            return null
        }
        val settings = params[0] as Uri
        var encryptedText: ByteArray? = null
        try {
            // A null stream from the provider leaves encryptedText null, and use closes the stream
            // after copying.
            ContentProviderHelper.openInputStream2(SdkEnvironment.sdkState.context, settings)?.use { inputStream ->
                val outputStream = ByteArrayOutputStream()
                FileUtils.copyStream(inputStream, outputStream)
                // Assigned only after the whole copy succeeds, so an IOException mid-copy leaves
                // it null and the task returns null.
                encryptedText = outputStream.toByteArray()
            }
        } catch (e: IOException) {
            Logger.e(Pair.create("SettingExportImportManager", "parseUserSetting"), e, "ATTACHMENT", "Error when read file!")
        }
        val encryptedBytes = encryptedText
        if (encryptedBytes != null) {
            var jsonString: String? = null
            try {
                // A decoding failure yields null, which skips decryption and leads to a null
                // result.
                val decodedKey: String? = try {
                    CipheringUtil.decode(RemoteSettingsKey.encodedTable)
                } catch (e: UnsupportedEncodingException) {
                    Logger.e(Pair.create("RemoteSettingsEncryptionManager", "decryptContent"), e, "REMOTE SETTINGS", "an error occurs")
                    null
                }
                // A null or empty key leaves jsonString null, so parsing is skipped and the task
                // fails.
                if (decodedKey != null && decodedKey.isNotEmpty()) {
                    // SHA-256 always gives 32 bytes, so the AES key is 256 bits whatever the
                    // decoded key's length.
                    val keyBytes = MessageDigest.getInstance("SHA-256").digest(decodedKey.toByteArray(StandardCharsets.UTF_8))
                    val secretKey = SecretKeySpec(keyBytes, "AES")
                    // the first 12 bytes hold the GCM IV, the rest is the cipher text
                    val buffer = ByteBuffer.wrap(encryptedBytes)
                    // Example: a 100-byte file gives a 12-byte IV and 88 bytes of cipher text,
                    // whose last 16 bytes are the GCM tag. A file shorter than 12 bytes makes
                    // buffer.get throw BufferUnderflowException, which the final catch turns into
                    // a failure.
                    val iv = ByteArray(12)
                    buffer.get(iv)
                    val cipherText = ByteArray(buffer.remaining())
                    buffer.get(cipherText)
                    // 128 is the tag length in bits and must match the length used when the file
                    // was encrypted.
                    val parameterSpec = GCMParameterSpec(128, iv)
                    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec)
                    // doFinal checks the tag, so a changed file or wrong key throws
                    // AEADBadTagException, a BadPaddingException subclass caught below, and no
                    // partial plaintext is returned.
                    val decrypted = cipher.doFinal(cipherText)
                    jsonString = String(decrypted, StandardCharsets.UTF_8)
                }
            } catch (e: NoSuchPaddingException) {
                Logger.e(Pair.create("RemoteSettingsEncryptionManager", "decryptContent"), e, "REMOTE SETTINGS", "error while decrypting")
            } catch (e: NoSuchAlgorithmException) {
                Logger.e(Pair.create("RemoteSettingsEncryptionManager", "decryptContent"), e, "REMOTE SETTINGS", "error while decrypting")
            } catch (e: InvalidAlgorithmParameterException) {
                Logger.e(Pair.create("RemoteSettingsEncryptionManager", "decryptContent"), e, "REMOTE SETTINGS", "error while decrypting")
            } catch (e: InvalidKeyException) {
                Logger.e(Pair.create("RemoteSettingsEncryptionManager", "decryptContent"), e, "REMOTE SETTINGS", "error while decrypting")
            } catch (e: BadPaddingException) {
                Logger.e(Pair.create("RemoteSettingsEncryptionManager", "decryptContent"), e, "REMOTE SETTINGS", "error while decrypting")
            } catch (e: IllegalBlockSizeException) {
                Logger.e(Pair.create("RemoteSettingsEncryptionManager", "decryptContent"), e, "REMOTE SETTINGS", "error while decrypting")
            } catch (e: Exception) {
                Logger.e(Pair.create("RemoteSettingsEncryptionManager", "decryptContent"), e, "REMOTE SETTINGS", "error while decrypting")
            }
            // A blank decrypted text is treated like a decryption failure and the task returns
            // null.
            if (!StringUtil.isBlank(jsonString)) {
                try {
                    // parseUserSettings writes preferences as it goes, so a JSONException thrown
                    // part way leaves the settings before the failing key applied, while the task
                    // still reports failure.
                    val jsonObject = parseUserSettings(context, jsonString!!)
                    if (stwImportCallBack != null) {
                        // Called during background work, before onPostExecute delivers onSuccess.
                        stwImportCallBack!!.parseSettings((reference.get() as Context?), jsonObject)
                    }
                    return jsonObject
                } catch (e: JSONException) {
                    Logger.w(Pair.create("SettingExportImportManager", "parseUserSetting"), "ATTACHMENT", "An error occurred when trying to parse settings")
                    return null
                }

            }
        }
        return null
    }

    override fun onPostExecute(result: Any?) {
        // A null result covers every failure path: no context, unreadable file, bad key, failed
        // decryption, blank text or invalid JSON.
        val settingsJsonObject: JSONObject? = result as JSONObject?
        val stwSettingCallBack = stwImportCallBack
        val settingCallBack = importCallBack
        val wakReference = reference
        if (settingsJsonObject == null) {
            stwSettingCallBack?.onFail(wakReference.get() as Context?)
            // Every failure is reported to ImportSettingsCallBack with the same code 12 and
            // message, so callers cannot tell the cause apart.
            settingCallBack?.onError(STWAccountSettingsError(12, "Import settings data is corrupted"))
        } else {
            stwSettingCallBack?.onSuccess(wakReference.get() as Context?)
            settingCallBack?.onSuccess(settingsJsonObject)
        }
        // The callbacks are notified before the base class's post-execute handling.
        super.onPostExecute(result)
    }

    companion object {

        /**
         * Parse user settings from decrypted json content and update corresponding features if needed
         *
         * @param context
         * application context
         * @param settings
         * settings decrypted data
         * @return JSON object containing parsed settings
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseUserSettings(context: Context, settings: String): JSONObject {
            // Throws JSONException on malformed text before any setting is written.
            val settingsJsonObject = JSONObject(settings)
            // ProtocolVersion is only logged; no branch depends on it.
            if (settingsJsonObject.has("ProtocolVersion")) {
                val protocolVersion = settingsJsonObject.getString("ProtocolVersion")
                Logger.i(Pair.create("SettingExportImportManager", "parseUserSetting"), "ATTACHMENT", "ImportSettings : ProtocolVersion = $protocolVersion")
            }
            // Collects only the values the request at the end must report. Settings written
            // without comparison, such as audio flags, never enter it.
            val params = HashMap<String, Any>()
            //audio latency control
            if (settingsJsonObject.has("VoiceSettingsAudioLatencyOptions")) {
                // The int is written as-is without comparing to the current value. A non-numeric
                // value throws JSONException and aborts the remaining settings.
                val audioPipelineType = settingsJsonObject.getInt("VoiceSettingsAudioLatencyOptions")
                IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context), audioPipelineType, "voice_settings_audio_latency_options")
            }
            //User availability
            if (PreferenceStore.getPreferences(context).getBooleanLocked("AllowUserAvailability", context.resources.getBoolean(R.bool.flag_cfg_allow_user_availability)) &&
                    settingsJsonObject.has("UserAvailability")) {
                val userAvailabilityValue = PreferenceStore.getPreferences(context).getLongLocked(AppResources.DEFAULT_USER_AVAILABILITY, "UserAvailability")
                val newUserAvailabilityValue = settingsJsonObject.getLong("UserAvailability")
                // Example: stored 1 and imported 3 gives the stored string "3", a listener
                // notification with 3 and params entry 3. Equal values cause no write and no
                // notification.
                if (userAvailabilityValue != newUserAvailabilityValue) {
                    PreferenceStore.getPreferences(context).putStringLocked("UserAvailability", newUserAvailabilityValue.toString())
                    AccountSettingsNotifier.getInstance().notifyUserAvailabilityChanged(newUserAvailabilityValue.toInt())
                    params["user_availability_key"] = newUserAvailabilityValue.toInt()
                }
            }
            //Organization (Lock Change)
            if (PreferenceStore.getPreferences(context).getBooleanLocked("AllowOrganizationLockChange", false) &&
                    settingsJsonObject.has("PublicVisibility")) {
                // The stored OrganizationLockLocal flag is the inverse of public visibility, so
                // stored false means the device is visible.
                val devicePublicVisibility = !PreferenceStore.getPreferences(context).getBooleanLocked("OrganizationLockLocal", AppResources.DEFAULT_ORGANIZATION_LOCK_LOCAL)
                val newDevicePublicVisibility = settingsJsonObject.getBoolean("PublicVisibility")
                if (devicePublicVisibility != newDevicePublicVisibility) {
                    PreferenceStore.getPreferences(context).putStringLocked("OrganizationLockLocal", (!newDevicePublicVisibility).toString())
                    // params carries the lock flag, not the visibility. Example: importing
                    // PublicVisibility false onto a visible device stores "true" and sends true.
                    params["public_visibility_key"] = !newDevicePublicVisibility
                }
            }
            //Sort contact by
            if (settingsJsonObject.has("SortContactsBy")) {
                val newContactOrder = settingsJsonObject.getInt("SortContactsBy")
                val oldDisplayOrderValue = PreferenceStore.getPreferences(context).getBooleanLocked("reverse_contact_name_display",
                        AppResources.DEFAULT_REVERSE_CONTACT_NAME_DISPLAY)
                // Maps the stored reverse-name flag onto the imported scale: true is 1, false is
                // 0.
                val oldContactOrder = if (oldDisplayOrderValue) 1 else 0
                // Any imported value other than 1 writes false. Example: stored true with import 2
                // differs, writes false and sends "FN", while import 0 onto stored false changes
                // nothing.
                if (oldContactOrder != newContactOrder) {
                    BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                            newContactOrder == 1,
                            "reverse_contact_name_display")
                    params["display_name_order_key"] = if (newContactOrder == 1) "LN" else "FN"
                }
            }
            val geolocationAvatarEnabled = STWGeolocationManager.getInstance().canChangeGeolocationFeature(context)
            val geolocationPermissionState = STWGeolocationManager.getInstance().getGeolocationStatus(context)
            // The whole geolocation group, including activation, battery optimisation, wake-up and
            // tracking rule, is skipped unless the feature can be changed and the status is not 0.
            if (geolocationAvatarEnabled && geolocationPermissionState != 0) {
                //Geolocation Activated
                if (settingsJsonObject.has("GeolocationEnabled")) {
                    val newGeolocActivatedValue = settingsJsonObject.getBoolean("GeolocationEnabled")
                    val oldGeolocActivatedValue = PreferenceStore.getPreferences(context).getBooleanLocked("GeolocationActivated",
                            AppResources.DEFAULT_GEOLOCATION_ACTIVATED)
                    Logger.d(Pair.create("SettingExportImportManager", "handleSettings"), "VOIP|VOIP_Channel", "oldGeolocationEnabled = $oldGeolocActivatedValue , newGeolocationEnabled = $newGeolocActivatedValue")
                    // Only a real change triggers tracking start or stop, so importing the current
                    // value leaves monitoring untouched.
                    if (oldGeolocActivatedValue != newGeolocActivatedValue) {
                        params["geolocation_activated_key"] = newGeolocActivatedValue
                        // Applied locally as an accepted activation reply is: the flag stored, then the
                        // monitoring launched, or stopped unless an emergency feature still needs it.
                        val geolocationManager = GeolocationManager.instance!!
                        if (newGeolocActivatedValue) {
                            StartTrackingCallback(geolocationManager, context, null).onResult(true)
                        } else {
                            StopTrackingCallback(geolocationManager, context, null).onResult(true)
                        }
                    }
                }
                //Ignore Battery Optimization
                if (settingsJsonObject.has("IgnoreBatteryOptimization")) {
                    // Written without comparison and not reported in params.
                    BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                            settingsJsonObject.getBoolean("IgnoreBatteryOptimization"),
                            "GeolocationBatteryOptimizationEnabled")
                }
                //Geolocation Wake-Up
                if (STWGeolocationManager.getInstance().isGeolocationWakeUpAllowed(context)) {
                    // Wake-up additionally requires isGeolocationWakeUpAllowed, even inside the
                    // geolocation group.
                    if (settingsJsonObject.has("GeolocationWakeUp")) {
                        BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                                settingsJsonObject.getBoolean("GeolocationWakeUp"),
                                "GeolocationWakeUpDeviceLocal")
                    }
                }
                //Geolocation Rule
                if (settingsJsonObject.has("TrackingRule")) {
                    val geolocationRulesServiceEnabled = STWGeolocationManager.getInstance().isGeolocationTrackingRulesEnabled(context)
                    // Read after the activation step above has run for this import.
                    val geolocActivatedValue = STWGeolocationManager.getInstance().isGeolocationEnabled(context)
                    val newGeolocationRuleUUID = settingsJsonObject.getString("TrackingRule")
                    // The rule UUID is stored and reported only when tracking rules are enabled
                    // and geolocation is on; otherwise the imported value is dropped.
                    if (geolocationRulesServiceEnabled && geolocActivatedValue) {
                        PreferenceStore.getPreferences(context).putStringLocked("ActiveGeolocationTrackingRule", newGeolocationRuleUUID)
                        params["active_geolocation_tracking_rule_uuid_key"] = newGeolocationRuleUUID
                    }
                }
            }
            //Process Auto Save
            if (settingsJsonObject.has("ProcessAutoSaving")) {
                // The default comes from the business configuration, which decides the comparison
                // when no preference is stored yet.
                val oldProAutoSave = PreferenceStore.getPreferences(context).getBooleanLocked("ProcAutoSave", SdkEnvironment.myBusinessConfiguration.defaultProcessAutoSave)
                val newProAutoSave = settingsJsonObject.getBoolean("ProcessAutoSaving")
                if (oldProAutoSave != newProAutoSave) {
                    PreferenceStore.getPreferences(context).putStringLocked("ProcAutoSave", newProAutoSave.toString())
                    params["proc_auto_save"] = newProAutoSave
                }
            }
            //Walkie Talkie Audio Output
            if (STWCallManager.getInstance().isWalkieTalkieAllowed(context)) {
                if (settingsJsonObject.has("PTTAudioOutput")) {
                    val audioOutputMode = settingsJsonObject.getInt("PTTAudioOutput")
                    IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context), audioOutputMode, "ptt_voice_settings_audio_output_options")
                }
            }
            //Voip always connected
            if (settingsJsonObject.has("VoipAlwaysConnectedModeEnabled")) {
                val oldDeviceAlwaysConnectedState = PreferenceStore.getPreferences(context).getBooleanLocked("VoipAlwaysConnected", false)
                val newVoipAlwaysConnected = settingsJsonObject.getBoolean("VoipAlwaysConnectedModeEnabled")
                val currentDeviceAlwaysConnectedState = PreferenceStore.getPreferences(context).getBooleanLocked("SettingsVoipAlwaysConnected",
                        AppResources.DEFAULT_VOIP_ALWAYS_CONNECTED)
                // Applied only when the VoipAlwaysConnected preference is true and the value
                // differs. Example: allowed, current false, import true stores "true" and reports
                // true, while with the preference false any imported value is ignored.
                if (oldDeviceAlwaysConnectedState && newVoipAlwaysConnected != currentDeviceAlwaysConnectedState) {
                    PreferenceStore.getPreferences(context).putStringLocked("SettingsVoipAlwaysConnected",
                            settingsJsonObject.getBoolean("VoipAlwaysConnectedModeEnabled").toString())
                    params["voip_always_connected_mode_key"] = newVoipAlwaysConnected
                }
            }
            //Voice Output Messages
            if (settingsJsonObject.has("VoiceMessageOutput")) {
                // Written directly with no comparison and no params entry, as are the audio flags
                // below.
                IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context),
                        settingsJsonObject.getInt("VoiceMessageOutput"),
                        "setting_voice_message_action_mode")
            }
            //Volume Amplification
            if (settingsJsonObject.has("VoiceAmplification")) {
                // The object must hold integer Speaker and Headset fields; a missing one throws
                // JSONException after the earlier settings were written.
                val jsonObject = settingsJsonObject.getJSONObject("VoiceAmplification")
                if (jsonObject != null) {
                    // The speaker gain is stored as a string here, while the headset gain goes
                    // through IntPreferenceWriter.
                    PreferenceStore.getPreferences(context).putStringLocked("setting_speaker_volume_gain", jsonObject.getInt("Speaker").toString())
                    IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context), jsonObject.getInt("Headset"), "setting_headset_volume_gain")
                }
            }
            //Audio Enhancement
            if (settingsJsonObject.has("AudioEnhancement")) {
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                        settingsJsonObject.getBoolean("AudioEnhancement"),
                        "setting_ptt_audio_enhancement_enabled")
            }
            //Audio Compatibility
            if (settingsJsonObject.has("AudioCompatibility")) {
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                        settingsJsonObject.getBoolean("AudioCompatibility"),
                        "setting_headset_compatibility_mode")
            }
            //Message read confirmation
            if (settingsJsonObject.has("MessageReadConfirmation")) {
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                        settingsJsonObject.getBoolean("MessageReadConfirmation"),
                        "ReadReceiptStatus")
            }
            //Enable beacon feature
            SwBeaconManager.getInstance()
            // The beacon flag is imported only when AllowBeaconService is true, defaulting to
            // false.
            if (PreferenceStore.getPreferences(context).getBooleanLocked("AllowBeaconService", false)) {
                if (settingsJsonObject.has("EnableBeaconFeature")) {
                    BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context),
                            settingsJsonObject.getBoolean("EnableBeaconFeature"),
                            "BeaconActivated")
                }
            }
            //Geolocation fast tracking
            if (settingsJsonObject.has("GeolocFastTracking")) {
                // Applied regardless of the geolocation gate above.
                val highSpeedGeolocationTracking = settingsJsonObject.getBoolean("GeolocFastTracking")
                BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), highSpeedGeolocationTracking, "high_speed_geoloc_tracking_option")
            }
            //Call forwarding settings
            if (settingsJsonObject.has("CallForwardingSettings")) {
                val newCallForwardingSettings = settingsJsonObject.getString("CallForwardingSettings")
                // The stored value is normalized, while params receives the raw imported string
                // together with type 1.
                PreferenceStore.getPreferences(context).put("CallForwardingSettings", StringUtil.normalizeText(newCallForwardingSettings))
                // Added whenever the key is present, even when it matches the stored value.
                params["call_forwarding_settings_key"] = newCallForwardingSettings
                params["call_forwarding_settings_type_key"] = 1
            }
            if (settingsJsonObject.has("videoSettingsProfile")) {
                val videoProfile = settingsJsonObject.getInt("videoSettingsProfile")
                Logger.d(Pair.create("SettingExportImportManager", "handleSettings"), "SETTINGS", "videoSettingProfile = $videoProfile")
                // Logged and stored without comparison or params entry.
                PreferenceStore.getPreferences(context).put("setting_video_quality_profile", videoProfile)
            }
            // Both keys must be present; an enabled flag or period alone is ignored.
            if (settingsJsonObject.has("myBusinessAutoDeletionEnabled") &&
                    settingsJsonObject.has("myBusinessAutoDeletionPeriod")) {
                val autoDeletionEnabled = settingsJsonObject.getBoolean("myBusinessAutoDeletionEnabled")
                val autoDeletionPeriod = MBAutoDeletionPeriod.fromJson(settingsJsonObject.getString("myBusinessAutoDeletionPeriod"))
                AutoDeletionManager.updateAutoDeletion(context, autoDeletionEnabled, autoDeletionPeriod)
            }
            /**Live replay**/
            if (settingsJsonObject.has("LiveReplaySettings")) {
                val newLiveReplayStatus = settingsJsonObject.getBoolean("LiveReplaySettings")
                // Applied through CallManager rather than a preference write here.
                CallManager.setLiveReplayEnabled(context, newLiveReplayStatus)
            }
            //send the settings update request
            SipManager.getInstance().addRequest(RequestContext(SettingsMessageRequest(context, params), ResultLogger(18), ResponseResolver(false)))

            // Reached only after the settings request has been queued, whether or not params has
            // entries. The returned object is what doInBackground treats as success.
            return settingsJsonObject
        }
    }
}
