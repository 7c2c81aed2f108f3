/*
 * Tells DiffUtil how to compare an old and a new list, with an integer type choosing what the
 * elements are and how they are matched. Type 0 treats elements as MapLocation, type 1 as
 * FileDataItem, and type 2 or any other value as STWMeetingRoom. areItemsTheSame decides whether
 * two positions hold the same entity, so DiffUtil can detect moves. areContentsTheSame is only
 * consulted for pairs that passed that check, to decide whether the row needs rebinding. Elements
 * of the wrong class make the casts throw.
 */
package callbacks

import androidx.recyclerview.widget.DiffUtil
import app.map2.MapLocation
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem

class PlaceDiffCallback : DiffUtil.Callback {
    private val type: Int
    private val oldList: List<*>
    private val newList: List<*>

    /**
     * Takes the new list first and always uses type 0, the MapLocation comparison.
     */
    constructor(newList: ArrayList<*>, oldList: List<*>) : super() {
        this.type = 0
        this.oldList = oldList
        this.newList = newList
    }

    constructor(oldList: List<*>, newList: List<*>, type: Int) : super() {
        this.type = type
        this.oldList = oldList
        this.newList = newList
    }

    // content comparison
    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        return when (type) {
            0 -> {
                val old = oldList[oldPos] as MapLocation
                val n = newList[newPos] as MapLocation
                old.isSameLocation(n)
            }
            // Only the old element is cast; the new one goes to contentEquals as is.
            1 -> (oldList[oldPos] as FileDataItem).contentEquals(newList[newPos])
            2 -> oldList[oldPos] == newList[newPos]
            else -> oldList[oldPos] == newList[newPos]
        }
    }

    // identity comparison
    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        // MapLocations match by mapLocationId, FileDataItems by equals, and meeting rooms by uuid.
        return when (type) {
            0 -> {
                val old = oldList[oldPos] as MapLocation
                val n = newList[newPos] as MapLocation
                old.mapLocationId == n.mapLocationId
            }
            1 -> oldList[oldPos] == newList[newPos]
            2 -> {
                val old = oldList[oldPos] as STWMeetingRoom
                val n = newList[newPos] as STWMeetingRoom
                old.uuid == n.uuid
            }
            else -> {
                val old = oldList[oldPos] as STWMeetingRoom
                val n = newList[newPos] as STWMeetingRoom
                old.uuid == n.uuid
            }
        }
    }

    // size of the new list
    override fun getNewListSize(): Int {
        return when (type) {
            0 -> newList.size
            1 -> newList.size
            2 -> newList.size
            else -> newList.size
        }
    }

    // size of the old list
    override fun getOldListSize(): Int {
        return when (type) {
            0 -> oldList.size
            1 -> oldList.size
            2 -> oldList.size
            else -> oldList.size
        }
    }
}
