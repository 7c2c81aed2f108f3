/*
 * Keeps shared, mutable state for participant geolocation tracking and turns incoming geolocation
 * records into stored phone items that carry those positions. mergeGeolocations looks up the
 * stored phones for the records' international numbers and maps them to PhoneItem. It then copies
 * each matching record's position, battery, network and error fields onto the item. Listeners in
 * phoneSet take ArrayList<PhoneItem>, the type mergeGeolocations returns.
 * trackingParticipantsCallbacksList is thread-safe for iteration while listeners are added or
 * removed, and both collections are public and shared by every caller.
 */
package app.geolocation4

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWGeolocation
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import database.DatabaseProvider
import core.SdkEnvironment

object GeolocationMerger {

    /**
     * Holds a successful geolocation result of any payload type, because of the star projection;
     * null means none has been assigned.
     */
    var lastGeolocation: GeolocationResult.Success<*>? = null
    /**
     * Scope for geolocation work that stays null until a caller assigns one, so users must
     * null-check it before launching on it.
     */
    var geolocationSource: CoroutineScope? = null
    /**
     * Holds ParticipantsGeolocationListener instances. Because it is a HashSet, registering the
     * same listener twice keeps one entry, and iteration order is not defined.
     */
    val phoneSet = HashSet<ParticipantsGeolocationListener>()

    /**
     * Listeners of the participants' tracking flow: StartTrackingTask hands each update of the
     * tracked positions (whose dispatcher or updated numbers are among the tracked participants)
     * to onTrackingResult, and a failure of the flow to onError.
     */
    val trackingParticipantsCallbacksList = java.util.concurrent.CopyOnWriteArrayList<TrackingParticipantsCallback>()

    /**
     * Tracking updates arrive untyped as Any?, so implementations must cast result themselves,
     * while failures come through onError.
     */
    interface TrackingParticipantsCallback {
        fun onTrackingResult(result: Any?)
        fun onError(error: com.dormeren.smartms.lib.core.api.geolocation.GeolocationError)
    }

    /**
     * Listeners of the tracked call participants' positions (phoneSet): the first update of the
     * participants' geolocations goes to onInitialParticipantsReceived, later ones to
     * onParticipantsUpdatesReceived, each as the merged phones (SuspendTask).
     */
    interface ParticipantsGeolocationListener {
        fun onInitialParticipantsReceived(participants: ArrayList<PhoneItem>)
        fun onParticipantsUpdatesReceived(participants: ArrayList<PhoneItem>)
    }

    /**
     * Loads the stored phones of the given geolocations and copies the matching geolocation data onto each of them.
     */
    internal fun mergeGeolocations(newGeolocations: List<STWGeolocation>): ArrayList<PhoneItem> {

        // The database is reached through the context held in SdkEnvironment's global state, so
        // merging depends on that state being set.
        val context: Context = SdkEnvironment.sdkState.context

        // One query covers all numbers. The returned list has one item per phone entity the DAO
        // returns, not one per geolocation, so its size and order follow the database lookup.
        val phoneEntities =
            DatabaseProvider.getInstance(context).phoneDao()
                .findPhones(
                    newGeolocations.map { STWGeolocation ->
                        STWGeolocation.internationalPhoneNumber
                    })

        val phoneItems = phoneEntities.map { phoneEntity ->
            PhoneMapper.toPhoneItem(phoneEntity)
        }

        // Each field below repeats a linear firstOrNull search over newGeolocations by
        // internationalNumber. If several records share one number, the first wins for every
        // field, and a phone with no matching record keeps its stored values except for the
        // address.
        for (phoneItem in phoneItems) {
            phoneItem.apply {
                // Unlike the other fields, the address is set even when no record matches, and in
                // that case null is passed.
                _setGeolocationAddress(
                    newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }?.address)

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.let {
                        _setGeolocationLatitude(it.latitude)
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.let {
                        _setGeolocationLongitude(it.longitude)
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.let {
                        // toInt() drops any fractional part, so an accuracy of 12.9 becomes 12.
                        _setGeolocationAccuracy(it.accuracy.toInt())
                    }

                // A null speed leaves the stored value untouched; any other speed is truncated to
                // Int in the same way as accuracy.
                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }?.speed?.let {
                    _setGeolocationSpeed(it.toInt())
                }

                // This and the other nullable fields, such as network type, error reason, dates,
                // application data and PLMN, are written only when present, so a record cannot
                // clear them. Battery level, signal strength and error accuracy are written
                // whenever a record matches.
                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.lastSubscriberDataDate?.let {
                        _setLastSubscriberDataDate(it)
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.let {
                        _setBatteryLevel(it.batteryLevel)
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.networkType?.let {
                        _setNetworkType(it)
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.batteryNetworkDate?.let {
                        _setBatteryNetworkDate(it)
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.let {
                        _setSignalStrength(it.signalStrength)
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.geolocationErrorReason?.let {
                        geolocationErrorReason = it
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.geolocationErrorReasonDate?.let {
                        _setGeolocationErrorReasonDate(it)
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.let {
                        _setGeolocationErrorReasonAccuracy(it.geolocationErrorReasonAccuracy)
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }
                    ?.geolocationApplicationData?.let {
                        _setGeolocationApplicationData(it)
                    }

                newGeolocations.firstOrNull { it.internationalPhoneNumber == internationalNumber }?.plmn?.let {
                    setPLMN(it)
                }
            }
        }

        // Returns a new ArrayList holding the same PhoneItem objects, which were updated in place.
        return ArrayList(phoneItems)
    }
}
