package app.activityresult

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

/**
 * Simple container for the result returned from an activity when it's finished.
 */
class ActivityResult(
    /**
     * Returns an [Intent] with any data that should be included in the final result.
     */
    val data: Intent?,
    /**
     * Returns the integer result code returned from an activity.
     *
     * This could be one of [Activity.RESULT_OK], [Activity.RESULT_CANCELED], or a custom value.
     */
    val resultCode: Int
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(resultCode)
            // A 0/1 flag comes before the intent so a reader knows whether one follows. Fields are
            // written as resultCode, flag, then intent, and must be read back in that order.
            writeInt(if (data == null) 0 else 1)
            data?.writeToParcel(this, flags)
        }
    }

    /**
     * Prints RESULT_OK or RESULT_CANCELED by name and any other code as its number.
     */
    override fun toString() = "ActivityResult{" +
                "resultCode=" + (if (resultCode == Activity.RESULT_OK) "RESULT_OK" else if (resultCode == Activity.RESULT_CANCELED) "RESULT_CANCELED" else resultCode) +
                ", data=" + data +
                '}'

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityResult> = ParcelCreator(13)
    }

}
