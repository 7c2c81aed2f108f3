/*
 * A Parcelable view state that carries hours and minute after the superclass state; writeToParcel
 * appends them in that order, so any reader must read hours first.
 */
package app.listener

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class TimePickerSavedState(superState: Parcelable?, val hours: Int, val minute: Int) : View.BaseSavedState(superState) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(hours)
        dest.writeInt(minute)
    }
}
