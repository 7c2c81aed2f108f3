/*
 * Immutable record of one phone number, together with per-number state such as geolocation,
 * battery, network, availability and status codes, made parcelable for Android. Identity rests on
 * internationalNumber alone: equals and hashCode ignore every other field. The Parcel constructor
 * reads the 24 constructor values in writeToParcel's order, then reads systemPhoneType, which is
 * written last. The companion holds the PhoneType constants that phoneType is annotated with. isMe
 * compares the number against the account user name, and getSystemPhoneType turns the system phone
 * type into a label.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.provider.ContactsContract
import androidx.annotation.IntDef
import account.AccountManager
import app.media.CommonUtil

/**
 * phoneType carries the PhoneType annotation on both parameter and getter, so lint flags values
 * other than SUBSCRIBER, SMARTMS, LOCAL or REMOTE. Several Long fields default to -1, 0 or 1
 * rather than null.
 */
class STWPhone(
    val id: Int?,
    val systemContactID: Long?,
    val internationalNumber: String,
    @param:CREATOR.PhoneType @get:CREATOR.PhoneType val phoneType: Int,
    val geolocationLatitude: Double? = null,
    val geolocationLongitude: Double? = null,
    val geolocationAccuracy: Long? = null,
    val geolocationAddress: String? = null,
    val geolocationSpeed: Long = -1,
    val lastSubscriberDataDate: String? = null,
    val userAvailability: Long = -1,
    val batteryLevel: Long? = null,
    val signalStrength: Long? = null,
    val networkType: String? = null,
    val batteryNetworkDate: String? = null,
    val phoneSubType: Long = 0,
    val geolocationErrorReason: Long = 0,
    val geolocationErrorReasonDate: String? = null,
    val geolocationErrorReasonAccuracy: Long? = null,
    val geolocationApplicationData: String? = null,
    val operationalStatus: Long = 0,
    val roleIcon: Long = 0,
    val userStatus: Long = 1,
    val fqdn: String? = null
) : Parcelable {

    /**
     * Each read pairs positionally with a write in writeToParcel. Nullable fields use readValue
     * plus a safe cast, primitives use readInt or readLong, and a null internationalNumber becomes
     * "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(String::class.java.classLoader) as? String,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()
    ) {
        // systemPhoneType is not a constructor parameter, so it is read in the body, after all 24
        // constructor values, matching its last place in writeToParcel.
        systemPhoneType = parcel.readInt()
    }

    /**
     * Mutable and outside equals and hashCode. It stays 2 unless a caller or the Parcel
     * constructor assigns it.
     */
    var systemPhoneType: Int = 2

    /**
     * Only internationalNumber is compared. For example, two instances with number "+100" but
     * different ids or locations are equal and collapse to one entry in a set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as STWPhone

        if (internationalNumber != other.internationalNumber) return false

        return true
    }

    /**
     * Delegates to CommonUtil.formatPhoneNumber and may return null. The stored
     * internationalNumber is left unchanged.
     */
    fun getDisplayNumber(context: Context): String? {
        return CommonUtil.formatPhoneNumber(context, internationalNumber)
    }

    /**
     * Matches equals by hashing only internationalNumber.
     */
    override fun hashCode(): Int {
        return internationalNumber.hashCode()
    }

    /**
     * An empty account user name always yields false. Otherwise the strings must match exactly,
     * with no formatting normalisation.
     */
    fun isMe(context: Context): Boolean {
        val accountPhoneNumber = AccountManager.instance.getUserName(context)
        return if (accountPhoneNumber.isEmpty()) {
            false
        } else internationalNumber == accountPhoneNumber
    }

    /**
     * Lists every field, including systemPhoneType, which the constructor does not take.
     */
    override fun toString(): String {
        return "STWPhone(id=$id, systemContactID=$systemContactID, internationalNumber='$internationalNumber', phoneType=$phoneType, geolocationLatitude=$geolocationLatitude, geolocationLongitude=$geolocationLongitude, geolocationAccuracy=$geolocationAccuracy, geolocationAddress=$geolocationAddress, geolocationSpeed=$geolocationSpeed, lastSubscriberDataDate=$lastSubscriberDataDate, userAvailability=$userAvailability, batteryLevel=$batteryLevel, signalStrength=$signalStrength, networkType=$networkType, batteryNetworkDate=$batteryNetworkDate, phoneSubType=$phoneSubType, geolocationErrorReason=$geolocationErrorReason, geolocationErrorReasonDate=$geolocationErrorReasonDate, geolocationErrorReasonAccuracy=$geolocationErrorReasonAccuracy, geolocationApplicationData=$geolocationApplicationData, operationalStatus=$operationalStatus, roleIcon=$roleIcon, userStatus=$userStatus, fqdn=$fqdn, systemPhoneType=$systemPhoneType)"
    }

    /**
     * The order here must match the Parcel constructor's read order. geolocationApplicationData
     * uses writeValue, not writeString, and the reader mirrors that with readValue and a String
     * cast.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(systemContactID)
        parcel.writeString(internationalNumber)
        parcel.writeInt(phoneType)
        parcel.writeValue(geolocationLatitude)
        parcel.writeValue(geolocationLongitude)
        parcel.writeValue(geolocationAccuracy)
        parcel.writeString(geolocationAddress)
        parcel.writeLong(geolocationSpeed)
        parcel.writeString(lastSubscriberDataDate)
        parcel.writeLong(userAvailability)
        parcel.writeValue(batteryLevel)
        parcel.writeValue(signalStrength)
        parcel.writeString(networkType)
        parcel.writeString(batteryNetworkDate)
        parcel.writeLong(phoneSubType)
        parcel.writeLong(geolocationErrorReason)
        parcel.writeString(geolocationErrorReasonDate)
        parcel.writeValue(geolocationErrorReasonAccuracy)
        parcel.writeValue(geolocationApplicationData)
        parcel.writeLong(operationalStatus)
        parcel.writeLong(roleIcon)
        parcel.writeLong(userStatus)
        parcel.writeString(fqdn)
        parcel.writeInt(systemPhoneType)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Label of the system contact phone type
    fun getSystemPhoneType(): String = when (systemPhoneType) {
        ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT -> "Assistant"
        ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK -> "Callback"
        ContactsContract.CommonDataKinds.Phone.TYPE_CAR -> "Car"
        ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN -> "Company Main"
        ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME -> "Fax Home"
        ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK -> "Fax Work"
        ContactsContract.CommonDataKinds.Phone.TYPE_ISDN -> "ISDN"
        ContactsContract.CommonDataKinds.Phone.TYPE_MAIN -> "Main"
        ContactsContract.CommonDataKinds.Phone.TYPE_MMS -> "MMS"
        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> "Mobile"
        ContactsContract.CommonDataKinds.Phone.TYPE_OTHER -> "Other"
        ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX -> "Other Fax"
        ContactsContract.CommonDataKinds.Phone.TYPE_PAGER -> "Pager"
        ContactsContract.CommonDataKinds.Phone.TYPE_RADIO -> "Radio"
        ContactsContract.CommonDataKinds.Phone.TYPE_TELEX -> "Telex"
        ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD -> "TTY_TDD"
        ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> "Work"
        ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE -> "Work Mobile"
        ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER -> "Work Pager"
        ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM -> "Custom"
        else -> "Phone"
    }

    /**
     * Serves both as the Parcelable creator and as the holder of the PhoneType constants.
     */
    companion object CREATOR : Parcelable.Creator<STWPhone> {
        const val SUBSCRIBER = 1

        const val SMARTMS = 2

        const val LOCAL = 3

        const val REMOTE = 4

        override fun createFromParcel(parcel: Parcel): STWPhone {
            return STWPhone(parcel)
        }

        override fun newArray(size: Int): Array<STWPhone?> {
            return arrayOfNulls(size)
        }

        /**
         * SOURCE retention means only lint checks these values. At runtime, any int, including one
         * read from a Parcel, is accepted as phoneType.
         */
        @IntDef(
            SUBSCRIBER,
            SMARTMS,
            LOCAL,
            REMOTE
        )
        @Retention(AnnotationRetention.SOURCE)
        annotation class PhoneType
    }
}
