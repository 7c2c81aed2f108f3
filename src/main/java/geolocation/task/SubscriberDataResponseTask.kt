/*
 * Turns an incoming subscriber-data message into Geolocation records and saves them through
 * GeolocationRepository. doLogic checks the content map and reads the request id from the headers.
 * It then treats either the "field_array" list or, when that key is missing, the whole content map
 * as the list of subscriber entries. Each entry becomes a Geolocation unless it is not a non-empty
 * map or its recipient equals the user's own international number. The saved records' numbers go
 * into participants, which with requestId forms the notification tag, so the tag reflects the most
 * recent doLogic run.
 */
package geolocation.task

import android.content.Context
import android.util.Pair
import app.geolocation2.GeolocationRepository
import app.media.DateUtil
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.GeolocationErrorReason
import com.dormeren.smartms.lib.core.exception.EmptyProtocolException
import com.dormeren.smartms.lib.core.network.sip.request.incoming.ReceiveTaskException
import com.dormeren.smartms.lib.logger.Logger
import geolocation4.Geolocation
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import app.task.BaseTask

class SubscriberDataResponseTask(context: Context) : BaseTask(context) {

    /**
     * Set from the "requestid" header in doLogic; a message without that header leaves the earlier
     * value in place.
     */
    var requestId: String? = null
    /**
     * Refilled by each doLogic run with the international numbers of the records it saves.
     */
    val participants: ArrayList<String> = ArrayList()

    /**
     * Before doLogic has run, requestId is null and participants is empty, so the tag carries only
     * the fixed first value.
     */
    override fun getNotificationTag(): Pair<*, *> = Pair(35, Pair.create(requestId, participants))

    /**
     * Returns false for every dialog map.
     */
    override fun showSilentMessageNotifications(dialogMap: Map<String, Any?>): Boolean {
        return false
    }

    @Throws(ReceiveTaskException::class, EmptyProtocolException::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun doLogic(headers: Map<String, Any?>?, contentMap: Map<String, Any?>?) {
        // Unchecked cast, so value types are not verified here; later lookups use as? or nullable
        // casts.
        val content = contentMap as Map<String, Any>?
        logD("GEOLOCATION_WHERE_ARE_YOU", "new data received")
        // Null and empty content throw different exceptions, and both abort before requestId or
        // participants change.
        if (content == null) {
            throw ReceiveTaskException()
        } else if (content.isEmpty()) {
            throw EmptyProtocolException()
        }

        if (headers != null && headers.containsKey("requestid")) {
            requestId = headers["requestid"] as String?
            logD("GEOLOCATION_WHERE_ARE_YOU", "mRequestId = $requestId")
        }
        // Cleared only after validation passes, so a rejected message leaves the previous list
        // untouched.
        participants.clear()
        // A missing key gives null, and the fallback below then wraps the content itself as a
        // single entry.
        var subscriberDataArray: Iterable<*>? = content["field_array"] as List<*>?
        if (subscriberDataArray == null) {
            logD("GEOLOCATION_WHERE_ARE_YOU", "subscriberDataArray is empty try if exist SubscriberDataUpdateResponse for one subscriber")
            //for SubscriberDataUpdateResponse when subscribe data for one subscriber
            subscriberDataArray = listOf(content)
        }
        val locationList = subscriberDataArray.mapNotNull { item ->
            val subscriberData = item as? Map<String, Any?>
            // Non-map items and empty maps produce no record, and mapNotNull drops them.
            if (subscriberData == null || subscriberData.isEmpty()) {
                return@mapNotNull null
            }
            var recipient = subscriberData["Msisdn"] as? String

            val context = context
            logD("GEOLOCATION_WHERE_ARE_YOU", "subscriberData = $subscriberData")
            Logger.d(Pair("SubscriberDataResponseTaskKt", "getInternationalNumberAndFqdnFromRecipient"),
                    "GEOLOCATION_WHERE_ARE_YOU", "recipientData: $recipient")
            // keep only the number part of a "number@fqdn" recipient
            recipient = if (!recipient.isNullOrEmpty()) {
                // split keeps the text before the first "@", so "12345@host" becomes "12345".
                if (recipient.contains("@")) recipient.split("@")[0] else recipient
            } else {
                null
            }
            // Throws if context is null.
            val phone: STWPhone? = STWContactApi.getUserPhone(context!!)
            //ignore SubscriberDataResponseTask for my number
            if (recipient.isNullOrEmpty() || recipient != phone?.internationalNumber) {
                // Starts with zero coordinates and the default error reason, and the fields are
                // filled below.
                val geolocation = Geolocation(recipient
                        ?: "", null, 0.0, 0.0, 0.0, null, 0, null, null, 0, null, null, null, null, null, null,
                        null, GeolocationErrorReason.GEOLOCATION_ERROR_DEFAULT_REASON, null, 0, STWSubscriber())
                // The parsed date becomes an epoch-milliseconds string, or "" when the key is
                // absent or not a string.
                val subscriberDataDate = (subscriberData["SubscriberDataDate"] as? String)?.let {
                    DateUtil.parseDate(it).time.toString()
                } ?: ""
                // When both keys are present, Error wins and the SubscriberData block is ignored.
                if (subscriberData.containsKey("Error")) {
                    val error = subscriberData["Error"] as? String
                    logD("GEOLOCATION_WHERE_ARE_YOU", "error = $error")
                    geolocation.geolocationErrorReason = GeolocationErrorReason.fromTitle(error)
                    geolocation.geolocationErrorReasonDate = subscriberDataDate
                } else if (subscriberData.containsKey("SubscriberData")) {
                    (subscriberData["SubscriberData"] as? Map<String, Any?>)?.let {
                        geolocation.lastSubscriberDataDate = subscriberDataDate
                        val latitude = it["GeolocationLatitude"] as? Double ?: 0.0
                        val longitude = it["GeolocationLongitude"] as? Double ?: 0.0
                        // A 0.0/0.0 pair is treated as no fix, so accuracy, address and speed stay
                        // unset as well.
                        if (latitude != 0.0 || longitude != 0.0) {
                            geolocation.latitude = latitude
                            geolocation.longitude = longitude
                            geolocation.accuracy = it["GeolocationAccuracy"] as? Double
                            geolocation.address = it["GeolocationAddress"] as? String
                            geolocation.speed = it["GeolocationSpeed"] as? Double
                        }
                        geolocation.geolocationApplicationData = it["ApplicationData"] as? String
                        // Numeric values arrive as Double and are truncated, so 87.9 becomes 87,
                        // with 0 when the value is missing.
                        geolocation.batteryLevel = (it["BatteryLevel"] as? Double)?.toInt() ?: 0
                        geolocation.signalStrength = (it["SignalStrength"] as? Double)?.toInt() ?: 0
                        geolocation.networkType = it["NetworkType"] as? String
                        geolocation.geolocationMCC = it["MobileCountryCode"] as? String
                        geolocation.geolocationMNC = it["MobileNetworkCode"] as? String

                        val batteryDate = it["BatteryDate"] as? String
                        val networkDate = it["NetworkDate"] as? String
                        val homeDate = it["HomeNetworkIdentityDate"] as? String
                        // Stores the latest of the parsed times: with 1000, 3000 and no home date
                        // it stores "3000". If the battery or network date is missing, the field
                        // keeps its initial value.
                        if (!batteryDate.isNullOrEmpty() && !networkDate.isNullOrEmpty()) {
                            geolocation.batteryNetworkDate = listOf(
                                    DateUtil.parseDate(batteryDate).time,
                                    DateUtil.parseDate(networkDate).time,
                                    homeDate?.let { DateUtil.parseDate(it).time }
                            ).filterNotNull().maxOrNull()?.toString() ?: ""
                        }

                        // ReasonNoData takes precedence, so a record with valid coordinates still
                        // keeps that error reason.
                        if (it.containsKey("ReasonNoData")) {
                            val reason = it["ReasonNoData"] as? String
                            geolocation.geolocationErrorReason = GeolocationErrorReason.fromTitle(reason)
                        } else if (latitude != 0.0 || longitude != 0.0) {
                            //reset geolocation error
                            geolocation.geolocationErrorReason = GeolocationErrorReason.GEOLOCATION_ERROR_DEFAULT_REASON
                            geolocation.geolocationErrorReasonDate = ""
                            geolocation.geolocationErrorReasonAccuracy = 0
                        }

                        // When present, this date replaces whatever date was set or cleared above,
                        // in either branch.
                        val reasonDateStr = it["ReasonNoDataDate"] as? String
                        if (reasonDateStr != null) {
                            val noDataReasonDate = DateUtil.parseDate(reasonDateStr)
                            geolocation.geolocationErrorReasonDate = noDataReasonDate.time.toString()
                        }
                        // Always overwrites the accuracy, so the reset to 0 above holds only when
                        // this key is missing.
                        geolocation.geolocationErrorReasonAccuracy = (it["ReasonNoDataGeolocationAccuracy"] as? Double)?.toInt() ?: 0
                    }
                }
                // Only keys that are present change these fields; a present value of the wrong
                // type sets null, because as? yields null.
                val subscriberDataStatus = subscriberData["SubscriberDataStatus"]
                if (subscriberDataStatus != null) {
                    geolocation.subscriberDataStatus = (subscriberDataStatus as? Double)?.toInt()
                }
                val geolocationActivated = subscriberData["GeolocationActivated"]
                if (geolocationActivated != null) {
                    geolocation.geolocationActivated = geolocationActivated as? Boolean
                }
                val geolocationDeviceStatus = subscriberData["GeolocationDeviceStatus"]
                if (geolocationDeviceStatus != null) {
                    geolocation.geolocationDeviceStatus = geolocationDeviceStatus as? Boolean
                }
                return@mapNotNull geolocation
            } else {
                // The user's own entry is logged and dropped.
                logW("GEOLOCATION_WHERE_ARE_YOU", "ignore SubscriberDataUpdateResponseReceive for my location")
                return@mapNotNull null
            }
        }
        // Records without a recipient add an empty string here.
        locationList.mapTo(participants) { it.internationalPhoneNumber }
        logD("GEOLOCATION_WHERE_ARE_YOU", "participants = ${participants.map { it }}")
        Logger.d(Pair.create("GeolocationProviderImpl", "synchronizeGeolocations"), "GEOLOCATION_WHERE_ARE_YOU",
                "init synchronize geolocations")
        // A new ArrayList of the records is passed, so the repository does not receive the list
        // built above.
        GeolocationRepository.saveLocations(ArrayList(locationList))
    }

    /**
     * Both helpers tag every message with this class and doLogic as the source.
     */
    private fun logD(category: String, message: String) =
        Logger.d(Pair.create("SubscriberDataResponseTask", "doLogic"), category, message)

    private fun logW(category: String, message: String) =
        Logger.w(Pair.create("SubscriberDataResponseTask", "doLogic"), category, message)
}
