/*
 * Sorts items in one of four ways chosen by kind, with context giving what each comparison is
 * measured against. Kind 0 ranks items through an AttendingParticipantListListener, kind 1 orders
 * CodecInfoHolders by the class of their codec, and kind 2 orders MapLocations by distance from a
 * Location. Any other kind orders Sizes by how far they are from a Rect's width and height. The
 * context is cast on every compare, so its type must match kind or a ClassCastException is thrown.
 */
package app.player.handlers

import android.graphics.Rect
import android.location.Location
import android.media.MediaCodec
import android.util.Size
import app.main.VisibilityHolder
import app.map2.MapLocation
import app.util4.BaseVoipActivity
import codec.CodecInfoHolder
import strings.StringsKt2
import kotlin.math.abs

class MultiSortComparator(val context: Any?, val kind: Int) : Comparator<Any?> {

    override fun compare(lhs: Any?, rhs: Any?): Int {


        when (kind) {
            0 -> {
                val attendingListListener = context as AttendingParticipantListListener
                // Subtracting lhs from rhs gives descending rank order. For example, ranks 5 for
                // lhs and 2 for rhs return -3, so lhs sorts first.
                return attendingListListener.rank(rhs) - attendingListListener.rank(lhs)
            }

            1 -> {
                val lhsHolder = lhs as CodecInfoHolder
                val rhsHolder = rhs as CodecInfoHolder

                val visibilityHolder = context as VisibilityHolder
                val lhsType = getTypeFromClass(lhsHolder.codec.codecClass)
                val rhsType = getTypeFromClass(rhsHolder.codec.codecClass)
                // getTypeFromClass puts BaseVoipActivity (0) first, any other class (1) next and
                // MediaCodec (2) last. Holders of the same type compare as equal.
                return lhsType - rhsType
            }

            2 -> {

                val rhsLocation = rhs as MapLocation?
                val lhsLocation = lhs as MapLocation?

                val userLocation = context as Location

                // Null locations sort after every non-null one, and two nulls are equal.
                if (lhsLocation == null && rhsLocation == null) return 0
                if (lhsLocation == null) return 1
                if (rhsLocation == null) return -1

                // Each MapLocation is copied into a Location so that distanceTo can be used. The
                // title becomes the provider name.
                val lhsResult = Location(lhsLocation.title)
                lhsResult.latitude = lhsLocation.latitude
                lhsResult.longitude = lhsLocation.longitude

                val lhsDistance = userLocation.distanceTo(lhsResult)

                val rhsResult = Location(rhsLocation.title)
                rhsResult.latitude = rhsLocation.latitude
                rhsResult.longitude = rhsLocation.longitude

                val rhsDistance = userLocation.distanceTo(rhsResult)

                // Equal distances are broken by title, so ties still get a fixed order.
                return if (lhsDistance == rhsDistance)
                    StringsKt2.compareStrings(lhsLocation.title, rhsLocation.title)
                else
                    if (lhsDistance < rhsDistance) -1 else 1

            }
            else -> {

                val lhsSize = lhs as Size
                val rhsSize = rhs as Size
                val displayFrame = context as Rect

                // The score is the sum of the absolute width and height gaps. With a 1080x1920
                // frame, a 720x1280 size scores 360+640=1000 and a 1080x1920 size scores 0, so the
                // closest size sorts first.
                val lWidthDiff = abs(lhsSize.width - displayFrame.width())
                val lHeightDiff = abs(lhsSize.height - displayFrame.height())

                val lSizeDiff = lWidthDiff + lHeightDiff

                val rWidthDiff = abs(rhsSize.width - displayFrame.width())
                val rHeightDiff = abs(rhsSize.height - displayFrame.height())

                val rSizeDiff = rWidthDiff + rHeightDiff

                return lSizeDiff - rSizeDiff

            }
        }
    }

    /**
     * The check uses identity on the exact class, so subclasses and null fall through to the
     * default value 1.
     */
    internal fun getTypeFromClass(clazz: Class<*>?): Int {
        return if (clazz === MediaCodec::class.java) {
            2
        } else if (clazz === BaseVoipActivity::class.java) {
            0
        } else {
            1
        }
    }
}
