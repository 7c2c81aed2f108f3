/*
 * Provides one Comparator whose ordering is picked by the integer id given at construction, so a
 * single class sorts contacts, meeting rooms, file items, recipients, sizes, countries, reflected
 * methods, byte arrays, audio options and views. Each compare call switches on that id, casts both
 * arguments to the type that case expects and returns a negative, zero or positive result.
 * Arguments of another type make the cast throw. Ids with no case of their own fall through to the
 * view-elevation ordering.
 */
package app.contacts5

import android.view.View
import audio.route.AudioOption
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import phoneinput.Country
import app.cmis.model.FileItemState
import files.FileItem
import android.util.Size
import java.lang.reflect.Method
import logging.LogHelper
import androidx.core.view.ViewCompat

internal class ContactComparator(private val comparatorId: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        when (comparatorId) {
            0 -> {
                // Lowercasing makes the order case-insensitive. compareValues ranks null lowest,
                // so a contact with no display name sorts before any named one.
                val aName = (a as STWContact).displayName?.lowercase()
                val bName = (b as STWContact).displayName?.lowercase()
                return compareValues(aName, bName)
            }
            1 -> {
                LogHelper.checkValue(a)
                LogHelper.checkValue(b)
                throw NullPointerException()
            }
            2 -> {
                val aCreation = (a as STWMeetingRoom).creationDate
                val bCreation = (b as STWMeetingRoom).creationDate
                // The arguments are swapped, so newer creation dates come first. Because null
                // ranks lowest, rooms without a date end up last.
                return compareValues(bCreation, aCreation)
            }
            3 -> {
                val aLastJoin = (a as STWMeetingRoom).lastJoinDate
                val bLastJoin = (b as STWMeetingRoom).lastJoinDate
                // The arguments are swapped here too: the most recently joined room comes first
                // and rooms never joined (null) go last.
                return compareValues(bLastJoin, aLastJoin)
            }
            4 -> {
                // This is the same descending creation-date order as id 2.
                val aCreation = (a as STWMeetingRoom).creationDate
                val bCreation = (b as STWMeetingRoom).creationDate
                return compareValues(bCreation, aCreation)
            }
            5 -> {
                // This is the same descending last-join order as id 3.
                val aLastJoin = (a as STWMeetingRoom).lastJoinDate
                val bLastJoin = (b as STWMeetingRoom).lastJoinDate
                return compareValues(bLastJoin, aLastJoin)
            }
            6 -> {
                // This is the same descending creation-date order as id 2.
                val aCreation = (a as STWMeetingRoom).creationDate
                val bCreation = (b as STWMeetingRoom).creationDate
                return compareValues(bCreation, aCreation)
            }
            7 -> {
                val aItem = a as FileItem?
                val bItem = b as FileItem?
                if (aItem != null && bItem != null) {
                    if ((aItem as FileItemState).isDocument() && (bItem as FileItemState).isDocument() ||
                        aItem.isFolder() && (bItem as FileItemState).isFolder()
                    ) {
                        return 0
                    }
                    // For mixed kinds, a folder goes before the other item. Any mix without a
                    // folder, such as a document against an item that is neither, gives 0.
                    if (aItem.isFolder()) return -1
                    if ((bItem as FileItemState).isFolder()) return 1
                }
                return 0
            }
            8 -> {
                // false orders before true, so objects that are not STWRecipientSingle come first.
                // Two objects of the same kind compare equal.
                val aSingle = a is STWRecipientSingle
                val bSingle = b is STWRecipientSingle
                return compareValues(aSingle, bSingle)
            }
            9 -> {
                // Sizes are ordered by pixel area, smallest first: 640x480 (307200) precedes
                // 1280x720 (921600). Equal areas, such as 100x40 and 80x50, give 0.
                val aArea = (a as Size).width * a.height
                val bArea = (b as Size).width * b.height
                return compareValues(aArea, bArea)
            }
            10 -> {
                val aArea = (a as Size).width * a.height
                val bArea = (b as Size).width * b.height
                return compareValues(aArea, bArea)
            }
            11 -> {
                val aArea = (a as Size).width * a.height
                val bArea = (b as Size).width * b.height
                return compareValues(aArea, bArea)
            }
            12 -> {
                val aArea = (a as Size).width * a.height
                val bArea = (b as Size).width * b.height
                return compareValues(aArea, bArea)
            }
            13 -> {
                val aCountry = a as Country
                val bCountry = b as Country
                // Names are compared as they are, with no lowercasing, unlike id 0.
                return aCountry.name.compareTo(bCountry.name)
            }
            14 -> {
                val aMethod = a as Method
                val bMethod = b as Method
                // Only the name is compared, so overloads of one method compare equal.
                return compareValues(aMethod.name, bMethod.name)
            }
            17 -> {
                val aBytes = a as ByteArray
                val bBytes = b as ByteArray
                // Shorter arrays come first: lengths 3 and 5 give -2.
                return aBytes.size - bBytes.size
            }
            18 -> {
                val aRoute = (a as AudioOption).routeId
                val bRoute = (b as AudioOption).routeId
                return compareValues(aRoute, bRoute)
            }
            else -> {
                // Every id not matched above lands here, including 15 and 16. Higher elevation
                // sorts first (8 before 2), and equal elevations give 0.
                val aView = a as View
                val bView = b as View
                val aElevation = ViewCompat.getElevation(aView)
                val bElevation = ViewCompat.getElevation(bView)
                return if (aElevation > bElevation) -1 else if (aElevation < bElevation) 1 else 0
            }
        }
    }
}
