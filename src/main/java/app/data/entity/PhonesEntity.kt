/*
 * Maps one row of the Room table phones to a mutable Kotlin object keyed by its international
 * number. Room builds the object through the constructor for the columns declared there, then
 * assigns the body properties, so a row read back carries every mapped column while the @Ignore
 * values keep their defaults. Identity in sets and maps rests on only systemContactId and
 * internationalNumber. toString prints only the constructor-declared columns, so equality, hashing
 * and logging each see a different subset of the state.
 */
package app.data.entity

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index

/**
 * The primary key and the unique index both cover international_number, so a second row with the
 * same number conflicts on insert, and the DAO's conflict strategy decides whether it replaces the
 * old row or fails.
 */
@Entity(
    tableName = "phones",
    primaryKeys = ["international_number"],
    indices = [Index(value = ["international_number"], unique = true)]
)
/**
 * admin and wtSupervisoryLevel are val, so only the constructor call, Room's or the caller's, can
 * set them, while every other column here can be reassigned later. wtSupervisoryLevel is nullable
 * yet defaults to 0, so it is null only when null is passed in or read from a NULL column.
 */
class PhonesEntity(
    @ColumnInfo(name = "system_contact_id")
    var systemContactId: Long? = null,

    @ColumnInfo(name = "mgm_type")
    var mgmType: Long = 0,

    @ColumnInfo(name = "device_type")
    var deviceType: Int = 0,

    @NonNull
    @ColumnInfo(name = "international_number")
    var internationalNumber: String = "",

    @ColumnInfo(name = "is_valid")
    var isValid: Long = 0,

    @ColumnInfo(name = "fqdn")
    var fqdn: String? = null,

    @ColumnInfo(name = "sync")
    var sync: Long = 0,

    @ColumnInfo(name = "admin")
    val admin: Long = 0,

    @ColumnInfo(name = "hidden")
    var hidden: Long = 0,

    @ColumnInfo(name = "is_pushed")
    var isPushed: Long = 0,

    @ColumnInfo(name = "geolocation_latitude")
    var geolocationLatitude: Double? = null,
    @ColumnInfo(name = "geolocation_longitude")
    var geolocationLongitude: Double? = null,
    @ColumnInfo(name = "geolocation_accuracy")
    var geolocationAccuracy: Long? = null,
    @ColumnInfo(name = "geolocation_address")
    var geolocationAddress: String? = null,
    @ColumnInfo(name = "geolocation_speed")
    var geolocationSpeed: Long = -1,
    @ColumnInfo(name = "last_subscriber_data_date")
    var lastSubscriberDataDate: String? = null,
    @ColumnInfo(name = "geolocation_user_availability")
    var geolocationUserAvailability: Long = -1,
    @ColumnInfo(name = "geolocation_battery_level")
    var geolocationBatteryLevel: Long? = null,
    @ColumnInfo(name = "geolocation_signal_strength")
    var geolocationSignalStrength: Long? = null,
    @ColumnInfo(name = "geolocation_network_type")
    var geolocationNetworkType: String? = null,

    @ColumnInfo(name = "wt_supervisory_level")
    val wtSupervisoryLevel: Long? = 0,

    @ColumnInfo(name = "robot_type")
    var robotType: String? = null,

    @ColumnInfo(name = "battery_network_date")
    var batteryNetworkDate: String? = null,

    @ColumnInfo(name = "type")
    var type: Long = 0,

    @ColumnInfo(name = "geolocation_error_reason")
    var geolocationErrorReason: Long = 0,
    @ColumnInfo(name = "user_reachability")
    var userReachability: Long = 1,
    @ColumnInfo(name = "geolocation_error_reason_date")
    var geolocationErrorReasonDate: String? = null,
    @ColumnInfo(name = "geolocation_error_reason_accuracy")
    var geolocationErrorReasonAccuracy: Long? = null,
    @ColumnInfo(name = "geolocation_application_data")
    var geolocationApplicationData: String? = null,
    @ColumnInfo(name = "phone_operational_status_id")
    var phoneOperationalStatusId: Long = 0,
    @ColumnInfo(name = "role_icon_id")
    var roleIconId: Long = 0,
    @ColumnInfo(name = "user_connected_status")
    var userConnectedStatus: Long = 1
) {
    // Columns declared in the body rather than the constructor are assigned by Room after the
    // object is built. They take no part in equals, hashCode or toString, so changing them never
    // changes a phone's identity or its printed form.
    @ColumnInfo(name = "count")
    var count: Int? = null

    @ColumnInfo(name = "sequence")
    var sequence: Long? = null

    @ColumnInfo(name = "label")
    var label: String? = null

    @ColumnInfo(name = "start_time")
    var startTime: Long = 0

    @ColumnInfo(name = "end_time")
    var endTime: Long = 0

    @ColumnInfo(name = "retry_delay")
    var retryDelay: Long = 0

    @ColumnInfo(name = "zone_name")
    var zoneName: String? = null

    @ColumnInfo(name = "carrier_name")
    var carrierName: String? = null

    @ColumnInfo(name = "created_date")
    var createdDate: Long = 0

    @ColumnInfo(name = "updated_date")
    var updatedDate: Long = 0

    @ColumnInfo(name = "last_call_date")
    var lastCallDate: Long = 0

    @ColumnInfo(name = "last_sms_date")
    var lastSmsDate: Long = 0

    @ColumnInfo(name = "call_count")
    var callCount: Long = 0

    @ColumnInfo(name = "sms_count")
    var smsCount: Long = 0

    @ColumnInfo(name = "attempts")
    var attempts: Long = 0

    // revision starts at 1 and schemaVersion at 2 only for objects built in code; a row read from
    // the table overwrites both with its stored values.
    @ColumnInfo(name = "revision")
    var revision: Long = 1

    @ColumnInfo(name = "priority")
    var priority: Long = 0

    @ColumnInfo(name = "expiry_date")
    var expiryDate: Long = 0

    @ColumnInfo(name = "schema_version")
    var schemaVersion: Long = 2

    // The other columns of the phones table (create table phones in app/db2/LocalDbCallback.java),
    // set field by field by the cursor readers (app/db/QueryCallable.java), with the table's defaults.
    @JvmField @ColumnInfo(name = "_id") var id: Int? = null
    // @JvmField turns each of these into a plain public field with no getter or setter, so Java
    // callers and Room read and write the field directly.
    @JvmField @ColumnInfo(name = "system_recipient_id") var systemRecipientId: Long? = null
    // phoneType defaults to 2 and geolocationActivated to 1, while every other field in this group
    // starts at 0 or null. A phone built in code therefore differs from an all-zero one in exactly
    // these two fields.
    @JvmField @ColumnInfo(name = "phone_type") var phoneType: Long = 2
    @JvmField @ColumnInfo(name = "phone_type_custom_value") var phoneTypeCustomValue: String? = null
    @JvmField @ColumnInfo(name = "is_TOTR_installed") var isTotrInstalled: Long = 0
    @JvmField @ColumnInfo(name = "allow_voip") var allowVoip: Long = 0
    @JvmField @ColumnInfo(name = "allow_walkie_talkie") var allowWalkieTalkie: Long = 0
    @JvmField @ColumnInfo(name = "allow_voip_video") var allowVoipVideo: Long = 0
    @JvmField @ColumnInfo(name = "allow_call_out") var allowCallOut: Long = 0
    @JvmField @ColumnInfo(name = "subscriber_data_status") var subscriberDataStatus: Long = 0
    @JvmField @ColumnInfo(name = "can_deactivate_geolocation") var canDeactivateGeolocation: Long = 0
    @JvmField @ColumnInfo(name = "geolocation_activated") var geolocationActivated: Long = 1
    @JvmField @ColumnInfo(name = "geolocation_device_status") var geolocationDeviceStatus: Long = 0
    @JvmField @ColumnInfo(name = "in_dispatcher_rights_list") var inDispatcherRightsList: Long = 0
    @JvmField @ColumnInfo(name = "allow_video_streaming") var allowVideoStreaming: Long = 0
    @JvmField @ColumnInfo(name = "allow_receive_video_streaming") var allowReceiveVideoStreaming: Long = 0
    @JvmField @ColumnInfo(name = "allow_share_video_streaming") var allowShareVideoStreaming: Long = 0
    @JvmField @ColumnInfo(name = "geolocation_mcc") var geolocationMcc: String? = null
    @JvmField @ColumnInfo(name = "geolocation_mnc") var geolocationMnc: String? = null
    // Set by SubscriberUtil when it builds a phone; the phones table has no column for them, so
    // Room leaves them out.
    @Ignore var mcmType: Long = 0
    @Ignore var mcmState: Long = 0
    @Ignore var isHdEnabled: Long = 0
    @Ignore var applicationType: Long = 0
    @Ignore var isGuest: Long = 0
    @Ignore var pushedTimestamp: Long = 0


    // Two phones are equal when systemContactId and internationalNumber both match, whatever the
    // other columns hold; a null systemContactId equals only another null. The javaClass test
    // rejects null and any object of another class before the cast.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PhonesEntity

        if (systemContactId != other.systemContactId) return false
        if (internationalNumber != other.internationalNumber) return false

        return true
    }

    // Uses the same two fields as equals, so equal phones always hash alike. Example: a null
    // systemContactId gives 0, so the result is 31 * 0 + internationalNumber.hashCode(), which is
    // just the number's hash. Both fields are var, so neither may be changed while the object is a
    // HashSet element or HashMap key, or lookups will search the wrong bucket.
    override fun hashCode(): Int {
        var result = systemContactId?.hashCode() ?: 0
        result = 31 * result + internationalNumber.hashCode()
        return result
    }

    // Lists the constructor columns under their database column names and leaves out the body
    // columns, the @JvmField fields and the @Ignore values. Two phones that print the same can
    // therefore still differ.
    override fun toString(): String {
        return "PhonesEntity(" +
                "system_contact_id=$systemContactId, " +
                "mgm_type=$mgmType, " +
                "device_type=$deviceType, " +
                "international_number=$internationalNumber, " +
                "is_valid=$isValid, " +
                "fqdn=$fqdn, " +
                "sync=$sync, " +
                "admin=$admin, " +
                "hidden=$hidden, " +
                "is_pushed=$isPushed, " +
                "geolocation_latitude=$geolocationLatitude, " +
                "geolocation_longitude=$geolocationLongitude, " +
                "geolocation_accuracy=$geolocationAccuracy, " +
                "geolocation_address=$geolocationAddress, " +
                "geolocation_speed=$geolocationSpeed, " +
                "last_subscriber_data_date=$lastSubscriberDataDate, " +
                "geolocation_user_availability=$geolocationUserAvailability, " +
                "geolocation_battery_level=$geolocationBatteryLevel, " +
                "geolocation_signal_strength=$geolocationSignalStrength, " +
                "geolocation_network_type=$geolocationNetworkType, " +
                "wt_supervisory_level=$wtSupervisoryLevel, " +
                "robot_type=$robotType, " +
                "battery_network_date=$batteryNetworkDate, " +
                "type=$type, " +
                "geolocation_error_reason=$geolocationErrorReason, " +
                "user_reachability=$userReachability, " +
                "geolocation_error_reason_date=$geolocationErrorReasonDate, " +
                "geolocation_error_reason_accuracy=$geolocationErrorReasonAccuracy, " +
                "geolocation_application_data=$geolocationApplicationData, " +
                "phone_operational_status_id=$phoneOperationalStatusId, " +
                "role_icon_id=$roleIconId, " +
                "user_connected_status=$userConnectedStatus)"
    }

}
