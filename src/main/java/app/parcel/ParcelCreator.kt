package app.parcel

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import app.activityresult.ActivityResult
import app.activityresult.IntentSenderRequest
import location.CreationTime
import location.LatLngPoint

/**
 * One Parcelable.Creator for several types; the kind picks the type, and each type reads its
 * fields in the order its writeToParcel writes them.
 */
class ParcelCreator<T>(private val kind: Int) : Parcelable.Creator<T> {

    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(source: Parcel): T {
        val value: Any = when (kind) {
            13 -> {
                val resultCode = source.readInt()
                val data = if (source.readInt() == 0) null else Intent.CREATOR.createFromParcel(source)
                ActivityResult(data, resultCode)
            }
            14 -> IntentSenderRequest(
                source.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
                source.readParcelable<Intent>(Intent::class.java.classLoader),
                source.readInt(),
                source.readInt()
            )
            22 -> CreationTime(source)
            23 -> LatLngPoint(source)
            else -> throw IllegalArgumentException("Unknown parcel kind $kind")
        }
        return value as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T> {
        val array: Array<*> = when (kind) {
            13 -> arrayOfNulls<ActivityResult>(size)
            14 -> arrayOfNulls<IntentSenderRequest>(size)
            22 -> arrayOfNulls<CreationTime>(size)
            23 -> arrayOfNulls<LatLngPoint>(size)
            else -> throw IllegalArgumentException("Unknown parcel kind $kind")
        }
        return array as Array<T>
    }
}
