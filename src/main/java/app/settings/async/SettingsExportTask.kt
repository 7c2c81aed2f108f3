package app.settings.async

import com.dormeren.smartms.R
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.util.Pair
import app.beacon.SwBeaconManager
import app.call5.CallManager
import app.di.PreferenceStore
import app.storage2.AppStorage
import app.geolocation.GeolocationManager
import app.valviro.ValviRoManager
import geolocation2.MyBusinessGeolocationService
import app.oidc.OpenIDConnectManager
import app.provider.ContentProviderHelper
import app.storage.SecureFileStorage
import app.tls.RemoteSettingsKey
import app.util.BitmapUtils
import config.AppResources
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.api.account.AccountErrorMessageFormatter
import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory
import com.dormeren.smartms.lib.core.api.account.UriFactory
import com.dormeren.smartms.lib.core.api.account.settings.STWExportSettingsCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.STWBelvivoDetectionApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.crypto.CipheringUtil
import com.dormeren.smartms.lib.logger.Logger
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.util.TimerTask
import java.util.UUID
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

/**
 * Exports the user settings (STWAccountSettings.exportSettings): the callback may fill the JSON
 * first, appendSettings adds the app's exportable settings, the JSON is AES-GCM encrypted (random
 * 12-byte IV first) and written to a ".settings" file in the attachments folder, and the callback
 * gets the content URI of that file. It is the export role (taskType 1) of the R8-merged
 * SettingsAsyncTask, as a class of its own.
 */
class SettingsExportTask(
    @JvmField val target: STWExportSettingsCallback?
) : AsyncTask<Any?, Any?, Any?>() {

    public override fun doInBackground(vararg params: Any?): Any? {
        val context = params[0] as Context
        var settingJson = JSONObject()
        if (target != null) {
            // The callback may replace the JSON object; appendSettings then adds to
            // whatever object it returned.
            settingJson = (target as STWExportSettingsCallback).fillSettings(context, settingJson)
        }
        try {
            appendSettings(context, settingJson)
        } catch (e2: JSONException) {
            Logger.e(Pair.create("SettingExportImportManager", "fillSettings"), e2, "SETTINGS|SETTINGS_USER", "An error occurred while preparing settings json")
        }
        val settingsJson = settingJson.toString()
        var bArr: ByteArray? = null
        try {
            // A fresh random 12-byte IV is drawn per export; GCM must never reuse an IV
            // under the same key, and the reader takes it back from the first 12 bytes of
            // the file.
            val byteArr = ByteArray(12)
            SecureRandom().nextBytes(byteArr)
            var encode: String? = null
            try {
                encode = CipheringUtil.decode(RemoteSettingsKey.encodedTable)
            } catch (e3: UnsupportedEncodingException) {
                Logger.e(Pair.create("RemoteSettingsEncryptionManager", "encryptData"), e3, "REMOTE SETTINGS", "an error occurs")
            }

            // When decoding fails or yields nothing, no encryption happens and bArr stays
            // null, so no file is written and a null URI is returned.
            if (encode != null && encode.isNotEmpty()) {
                val messageDigest = MessageDigest.getInstance("SHA-256")
                val charset: Charset = StandardCharsets.UTF_8
                // The AES key is the SHA-256 of the decoded string, so it is always 32
                // bytes and AES-256 is used whatever the decoded length.
                val digest = messageDigest.digest(encode.toByteArray(charset))
                val secretKeySpec = SecretKeySpec(digest, "AES")
                Logger.d(Pair.create("RemoteSettingsEncryptionManager", "encryptData"), "REMOTE SETTINGS", "secretKeySpec created")
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, GCMParameterSpec(128, byteArr))
                val bytes = settingsJson.toByteArray(charset)
                val doFinal = cipher.doFinal(bytes)
                // Output is the 12-byte IV followed by the ciphertext
                val allocate = ByteBuffer.allocate(doFinal.size + 12)
                allocate.put(byteArr)
                allocate.put(doFinal)
                bArr = allocate.array()
            }
        } catch (e4: NoSuchPaddingException) {
            Logger.e(Pair.create("RemoteSettingsEncryptionManager", "encryptData"), e4, "REMOTE SETTINGS", "error while encrypting")
        } catch (e5: NoSuchAlgorithmException) {
            Logger.e(Pair.create("RemoteSettingsEncryptionManager", "encryptData"), e5, "REMOTE SETTINGS", "error while encrypting")
        } catch (e6: InvalidAlgorithmParameterException) {
            Logger.e(Pair.create("RemoteSettingsEncryptionManager", "encryptData"), e6, "REMOTE SETTINGS", "error while encrypting")
        } catch (e7: InvalidKeyException) {
            Logger.e(Pair.create("RemoteSettingsEncryptionManager", "encryptData"), e7, "REMOTE SETTINGS", "error while encrypting")
        } catch (e8: BadPaddingException) {
            Logger.e(Pair.create("RemoteSettingsEncryptionManager", "encryptData"), e8, "REMOTE SETTINGS", "error while encrypting")
        } catch (e9: IllegalBlockSizeException) {
            Logger.e(Pair.create("RemoteSettingsEncryptionManager", "encryptData"), e9, "REMOTE SETTINGS", "error while encrypting")
        } catch (e10: InvalidKeySpecException) {
            Logger.e(Pair.create("RemoteSettingsEncryptionManager", "encryptData"), e10, "REMOTE SETTINGS", "error while encrypting")
        } catch (e11: Exception) {
            Logger.e(Pair.create("RemoteSettingsEncryptionManager", "encryptData"), e11, "REMOTE SETTINGS", "error while encrypting")
        }


        // A random UUID name keeps each export from overwriting an earlier one in the
        // export directory; the same name is used in the returned content URI.
        val fileName = UUID.randomUUID().toString() + ".settings"
        val filePath = AccountErrorMessageFormatter.formatMessage(StringBuilder().append(AppStorage.getAttachmentsDir()), File.separator, fileName)
        try {
            val data = bArr ?: return null
            val storage = SecureFileStorage()
            storage.write(data, filePath, false)
        } catch (e13: IOException) {
            // IO and security failures here are turned into IllegalStateException, which
            // ends the background work and skips onPostExecute, so the callback never gets
            // onAttachmentReady.
            throw IllegalStateException("settingsJson could not be extracted!!")
        } catch (e14: GeneralSecurityException) {
            throw IllegalStateException("settingsJson could not be extracted!!")
        }


        // The URI points at the content provider authority rather than the file path, so
        // the file can be shared without exposing its location.
        return UriFactory.buildUri(UriBuilderFactory.createSchemeBuilder("content"), ContentProviderHelper.authority, "setting", fileName)
    }

    public override fun onPreExecute() {
        super.onPreExecute()
        if (target != null) {
            (target as STWExportSettingsCallback).onStart()
        }
    }

    public override fun onPostExecute(obj: Any?) {

        val uri = obj as Uri?
        if (target != null) {
            (target as STWExportSettingsCallback).onAttachmentReady(uri)
        }
        super.onPostExecute(uri)
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun appendSettings(context: Context, jSONObject: JSONObject) {
            // ProtocolVersion is written first so a reader can check the format before reading
            // other keys.
            jSONObject.put("ProtocolVersion", "4.2.5")
            jSONObject.put("VoiceSettingsAudioLatencyOptions", PreferenceStore.getPreferences(context).getIntLocked(0, "voice_settings_audio_latency_options"))
            // Keys guarded by an Allow flag are exported only when that feature may be changed, so
            // the file holds only settings the user controls.
            if (PreferenceStore.getPreferences(context).getBooleanLocked("AllowUserAvailability", context.getResources().getBoolean(R.bool.im_allow_availability_default_value))) {
                jSONObject.put("UserAvailability", PreferenceStore.getPreferences(context).getLongLocked(AppResources.defaultUserAvailability, "UserAvailability").toInt())
            }
            if (PreferenceStore.getPreferences(context)!!.getBooleanLocked("AllowOrganizationLockChange", false)) {
                // PublicVisibility is the inverse of the local organization lock flag.
                jSONObject.put("PublicVisibility", !PreferenceStore.getPreferences(context)!!.getBooleanLocked("OrganizationLockLocal", AppResources.defaultOrganizationLockLocal))
            }
            // SortContactsBy is 1 when names are shown reversed and 0 otherwise.
            jSONObject.put("SortContactsBy", if (PreferenceStore.getPreferences(context)!!.getBooleanLocked("reverse_contact_name_display", AppResources.defaultReverseContactNameDisplay)) 1 else 0)

            val instance = STWGeolocationManager.getInstance()
            val canChangeGeolocationFeature = instance.canChangeGeolocationFeature(context)
            val geolocationStatus = instance.getGeolocationStatus(context)



            // Geolocation keys are written only when the feature can be changed and its status is
            // not 0.
            if (canChangeGeolocationFeature && geolocationStatus != 0) {
                val geolocationEnabled: Boolean = instance.isGeolocationEnabled(context)
                jSONObject.put("GeolocationEnabled", geolocationEnabled)
                jSONObject.put("IgnoreBatteryOptimization", instance.isGeolocationBatteryOptimizationEnabled(context))

                if (instance.isGeolocationWakeUpAllowed(context)) {
                    jSONObject.put("GeolocationWakeUp", instance.isGeolocationWakeUpEnabled(context))
                }

                val geolocationTrackingRulesEnabled: Boolean = instance.isGeolocationTrackingRulesEnabled(context)
                // The tracking rule is exported only when geolocation and tracking rules are both
                // enabled.
                if (geolocationEnabled && geolocationTrackingRulesEnabled) {
                    jSONObject.put("TrackingRule", PreferenceStore.getPreferences(context)!!.getStringLocked("ActiveGeolocationTrackingRule", ""))
                }
            }

            jSONObject.put("ProcessAutoSaving", PreferenceStore.getPreferences(context)!!.getBooleanLocked("ProcAutoSave", SdkEnvironment.myBusinessConfiguration.defaultProcessAutoSave))

            if (STWCallManager.getInstance().isWalkieTalkieAllowed(context)) {
                jSONObject.put("PTTAudioOutput", PreferenceStore.getPreferences(context)!!.getIntLocked(AppResources.defaultPttAudioOutput, "ptt_voice_settings_audio_output_options"))
            }
            if (PreferenceStore.getPreferences(context)!!.getBooleanLocked("VoipAlwaysConnected", false)) {
                jSONObject.put("VoipAlwaysConnectedModeEnabled", PreferenceStore.getPreferences(context)!!.getBooleanLocked("SettingsVoipAlwaysConnected", AppResources.defaultVoipAlwaysConnected))
            }
            jSONObject.put("VoiceMessageOutput", PreferenceStore.getPreferences(context)!!.getIntLocked(AppResources.defaultVoiceMessageActionMode, "setting_voice_message_action_mode"))
            val intVoicemailSpeakerVolumeValue: Int = PreferenceStore.getPreferences(context)!!.getIntLocked(AppResources.defaultSpeakerVolumeGain, "setting_speaker_volume_gain")
            val intVoicemailEarsetVolumeValue: Int = PreferenceStore.getPreferences(context)!!.getIntLocked(AppResources.defaultHeadsetVolumeGain, "setting_headset_volume_gain")
            // Speaker and headset gains are nested in one VoiceAmplification object.
            val jSONObject2 = JSONObject()
            try {
                jSONObject2.put("Speaker", intVoicemailSpeakerVolumeValue)
                jSONObject2.put("Headset", intVoicemailEarsetVolumeValue)
            } catch (e: JSONException) {
            }
            jSONObject.put("VoiceAmplification", jSONObject2)
            jSONObject.put("AudioEnhancement", PreferenceStore.getPreferences(context)!!.getBooleanLocked("setting_ptt_audio_enhancement_enabled", AppResources.defaultPttAudioEnhancement))
            jSONObject.put("AudioCompatibility", PreferenceStore.getPreferences(context)!!.getBooleanLocked("setting_headset_compatibility_mode", AppResources.defaultHeadsetCompatibilityMode))
            jSONObject.put("MessageReadConfirmation", PreferenceStore.getPreferences(context)!!.getBooleanLocked("ReadReceiptStatus", AppResources.defaultReadReceiptStatus))

            SwBeaconManager.getInstance()
            if (PreferenceStore.getPreferences(context)!!.getBooleanLocked("AllowBeaconService", false)) {
                SwBeaconManager.getInstance()
                // Beacon activation defaults to true when the beacon service is allowed but no
                // value was saved.
                jSONObject.put("EnableBeaconFeature", PreferenceStore.getPreferences(context)!!.getBooleanLocked("BeaconActivated", true))
            }

            GeolocationManager.instance
            jSONObject.put("GeolocFastTracking", PreferenceStore.getPreferences(context)!!.getBooleanLocked("high_speed_geoloc_tracking_option", false))

            jSONObject.put("CallForwardingSettings", PreferenceStore.getPreferences(context)!!.getStringLocked("CallForwardingSettings", ""))

            CallManager.getInstance()
            // This key reads from the SDK context rather than the passed context.
            jSONObject.put("videoSettingsProfile", PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getIntLocked(0, "setting_video_quality_profile"))

            jSONObject.put("myBusinessAutoDeletionEnabled", PreferenceStore.getPreferences(context)!!.getBooleanLocked("setting_my_business_auto_deletion_enabled", SdkEnvironment.myBusinessConfiguration.defaultAutoDeletionEnabled))
            jSONObject.put("myBusinessAutoDeletionPeriod", PreferenceStore.getPreferences(context)!!.getStringLocked("setting_my_business_auto_deletion_period", MBAutoDeletionPeriod.getDefault().toJson()))

            // Live replay is read from the main store, where CallManager.setLiveReplayEnabled writes it.
            jSONObject.put("LiveReplaySettings", PreferenceStore.getPreferences(context).getBooleanLocked("LiveReplayEnabled", false))

            Logger.d(Pair.create("SettingExportImportManager", "fillSettings"), "SETTINGS|SETTINGS_USER", "settingsJson : $jSONObject")
        }
    }

}
