/*
 * Chooses the avatar bitmap for a location marker, using the marker's own bitmap when it has one
 * and otherwise a theme-tinted default.
 */
package app.geoloc2

import android.content.Context
import android.graphics.Bitmap
import app.map2.LocationMarker
import app.map2.MapLocation
import app.process.util.ProcessQueryHelper
import app.util.BitmapUtil
import androidx.viewbinding.ViewBinding

class ContactAvatarViewHolder(val context: Context, val viewBinding: ViewBinding, val onMarkerClick: ((MapLocation) -> Unit)?) : BaseViewHolder(context, viewBinding.root) {

    // labelled markers keep their own icon when present; otherwise a tinted default avatar is used
    fun resolveAvatar(marker: LocationMarker): Bitmap? {
        val label = marker.title
        var icon: Bitmap?
        if (!label.isNullOrEmpty()) {
            // A labelled marker with no bitmap of its own gets the same default image as an
            // unlabelled marker, but tinted with a colour resolved from a different theme
            // attribute and fallback pair.
            icon = marker.locationBitmap
            if (icon == null) {
                icon = BitmapUtil.getTintedBitmap(
                    context,
                    2131231702, ProcessQueryHelper.resolveThemeColor(context, 2130969921, 2131100396))
            }
        } else {
            icon = BitmapUtil.getTintedBitmap(
                context,
                2131231702, ProcessQueryHelper.resolveThemeColor(context, 2130968895, 2131099977))
        }
        return icon
    }
}
