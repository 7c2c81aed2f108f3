package app.activityresult

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

/**
 * Parcelable container holding an [IntentSender] together with its fill-in intent and flags.
 */
class IntentSenderRequest(
    /**
     * Returns the [IntentSender].
     */
    val intentSender: IntentSender,

    /**
     * Returns the fill-in [Intent], if any.
     */
    val fillInIntent: Intent?,

    /**
     * Returns the flags mask.
     */
    val flagsMask: Int,

    /**
     * Returns the flags values.
     */
    val flagsValues: Int
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Written as intentSender, fillInIntent, flagsMask, flagsValues, and must be read back in this
     * order. writeParcelable also records a null fillInIntent.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeParcelable(intentSender, flags)
            writeParcelable(fillInIntent, flags)
            writeInt(flagsMask)
            writeInt(flagsValues)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> = ParcelCreator(14)
    }

}
