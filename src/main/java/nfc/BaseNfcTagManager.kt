/*
 * Holds the state shared by an NFC tag load: it picks a manager, keeps the best location fix seen,
 * reports the result to a callback and starts the message sending. prepareLoad resets the timer,
 * location and counters before each load. saveBetterLocation filters incoming fixes into
 * lastLocation. sendLocationCallback then reports locationAttachment in one of two ways, chosen by
 * autoSend. sendMessage builds the recipient names and the conversation type, then hands the
 * message to a chain of callbacks through STWMessagesApi.createConversation.
 */
package nfc

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Pair
import androidx.core.content.ContextCompat
import app.callbacks.NfcTagLoadCallback
import app.messaging4.NfcTagLoadTask
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import com.dormeren.smartms.messaging.util.MessageUtil
import geolocation2.GeoCoderManager
import java.util.Timer

abstract class BaseNfcTagManager {

    companion object {
        @JvmStatic
        fun getInstance(): BaseNfcTagManager? {
            // A nonzero map provider value selects DefaultNfcTagManager. Zero falls back to the
            // target of GeoCoderManager.fallbackInstance, which gives null when there is no
            // fallback instance.
            val mapProviderValue = STWGeolocationApi.getMapProviderValue(MainApplication.context, "Map provider tiles service")
            return if (mapProviderValue != 0L) {
                DefaultNfcTagManager()
            } else {
                GeoCoderManager.fallbackInstance?.target as BaseNfcTagManager?
            }
        }
    }

    var locationListener: NfcTagLoadTask? = null
    @JvmField
    var locationManager: LocationManager? = null



    @JvmField
    var lastLocation: Location? = null
    @JvmField
    var locationAttachment: LocationAttachment? = null
    @JvmField
    var callback: NfcTagLoadCallback? = null
    @JvmField
    var activity: Activity? = null
    @JvmField
    var label: String? = null
    var isSuccess: Boolean = false
    var autoSend: Boolean = false
    var isLoadComplete: Boolean = false
    @JvmField
    var timer: Timer? = null
    var locationTimeout: Long = 3000
    @JvmField
    var counter = 0
    @JvmField
    var retryCount = 0

    /** A location was obtained: the platform's updates stop. */
    abstract fun onLocationAcquired()

    /** No location could be obtained. */
    abstract fun onLocationFailed()

    /**
     * Readies the manager for a new tag load: the location, its timeout and the retries of the
     * previous load are dropped, so the new tag never goes out with an earlier tag's location.
     */
    fun prepareLoad() {
        timer?.cancel()
        timer = null
        lastLocation = null
        counter = 0
        retryCount = 0
    }

    /**
     * The location service is fetched from the application context on the first call and cached,
     * so later calls return the same object.
     */
    fun getLocationManager(): LocationManager? {
        if (locationManager == null) {
            locationManager = MainApplication.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
        return locationManager
    }

    fun saveBetterLocation(location: Location ?) {
        if (location == null) return
        // The first non-null fix is always kept. After that, a fix replaces it only if it is both
        // newer and more accurate, meaning it has a smaller accuracy radius.
        if (lastLocation != null) {
            val dateOfNewLocation = STWGeolocationManager.getInstance().getLocationDateTime(location)
            val dateOfLastLocation = STWGeolocationManager.getInstance().getLocationDateTime(lastLocation!!)
            val timeDiff = dateOfNewLocation - dateOfLastLocation

            val locationIsMoreRecent = timeDiff > 0
            // The accuracy difference is truncated to an integer before the test. For example, 9.6
            // against 10.0 gives -0.4, which becomes 0, so the fix is rejected; 8.5 against 10.0
            // gives -1.5, which becomes -1, so it is accepted.
            val locationIsMorePrecise = (location.accuracy - lastLocation!!.accuracy).toInt() < 0
            if (!locationIsMoreRecent || !locationIsMorePrecise) return
        }
        STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "handleLocationChanged"),
                "APPLICATION|NFC_TAG", "save better location")
        lastLocation = location
    }

    /**
     * Requires activity to be set, because of the non-null assertions. The method resets
     * retryCount and returns true if either fine or coarse location permission is granted; it is
     * open so that subclasses can extend it.
     */
    open fun startLocationUpdates(): Boolean {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "startLocationUpdates"),
                "APPLICATION|NFC_TAG", "Start location updates")
        retryCount = 0
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        return false
    }

    /**
     * Requires callback to be set. Without autoSend, only the attachment is passed back. With
     * autoSend, the label and the success and load-complete flags go with it.
     */
    fun sendLocationCallback() {
        if (!autoSend) {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "createLocationAttachmentAndSendCallback"),
                    "APPLICATION|NFC_TAG", "send callback onNfcTagCompleteLocationForNonAutoSendMessage")
            callback!!.onNfcTagCompleteLocationForNonAutoSendMessage(locationAttachment)
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "createLocationAttachmentAndSendCallback"),
                    "APPLICATION|NFC_TAG", "send callback onNfcTagLoadAllSuccess")
            callback!!.onNfcTagLoadAllSuccess(label, isSuccess, locationAttachment,
                    autoSend, isLoadComplete)
        }
    }

    fun sendMessage(activity: Activity, message: String?, locationAttachment: LocationAttachment?, phones: ArrayList<String>,
                    groups: ArrayList<STWGroup>?, isVoiceMessage: Boolean ) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseNfcTagManager", "sendMessage"),
                "APPLICATION|NFC_TAG", "Start sendMessage ")

        // Comma-separated names of all phone and group recipients
        var names: String? = null
        if (phones.isEmpty() && groups.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactUtilKt", "getRecipientNamesSeparatedByComma"),
                    "CUSTOM_VIEW", "Phone list and contact list are empty")
        } else {
            val builder = StringBuilder()
            if (phones.isNotEmpty()) {
                // For example, phones [A, B] with groups [G] give "A, B, G", and phones [A] with
                // no groups give "A".
                phones.forEachIndexed { index, phone ->
                    builder.append(phone)
                    // A separator follows each phone except the last one when no groups follow it.
                    if (index != phones.size - 1 || !groups.isNullOrEmpty()) {
                        builder.append(", ")
                    }
                }
            }
            if (!groups.isNullOrEmpty()) {
                groups.forEachIndexed { index, group ->
                    builder.append(group.displayName)
                    if (index != groups.size - 1) {
                        builder.append(", ")
                    }
                }
            }
            // When both lists are empty, names stays null, and the conversation is still created.
            names = builder.toString()
        }

        // The type is 0 only for a single phone with no groups. Any other mix, including empty
        // lists, gives 2.
        val conversationType = if (groups.isNullOrEmpty() && phones.size == 1)
            0
        else
            2

        val participants = MessageUtil.prepareParticipantArrayString(phones, groups)
        // The message is not sent here. The message, the attachment and the completion callback go
        // to NfcConversationCallback, which createConversation receives.
        val sendMessageCallback = NfcSendCompletionCallback(this, activity)
        STWMessagesApi.createConversation(activity,
                names, conversationType, participants, false,
                NfcConversationCallback(this, locationAttachment, isVoiceMessage, activity, message, sendMessageCallback))
    }

}
