/*
 * Wraps a subscriber contact and its group list as a Parcelable so both travel through one Parcel;
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.os.Parcel
import android.os.Parcelable

class STWSubscriberDetails constructor(var subscriber: STWSingleContact? = null,
                                       var groups: List<STWGroup>? = null) : Parcelable {

    companion object CREATOR : Parcelable.Creator<STWSubscriberDetails> {
        override fun createFromParcel(parcel: Parcel): STWSubscriberDetails {
            return STWSubscriberDetails(parcel)
        }

        override fun newArray(size: Int): Array<STWSubscriberDetails?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Groups are written before the subscriber, and the Parcel constructor reads them back in
        // that order; changing one side alone would misread the stream.
        parcel.writeTypedList(groups)
        parcel.writeParcelable(subscriber, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Starts with both fields null, then fills them from the parcel.
     */
    constructor(parcel: Parcel) : this() {
        groups = parcel.createTypedArrayList(STWGroup.CREATOR)
        subscriber = parcel.readParcelable(STWSubscriber::class.java.classLoader)
    }
}
