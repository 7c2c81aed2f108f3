/*
 * Orders MapLocations for sorting, with listType choosing the rule. Type 0 puts contacts ahead of
 * other locations, sorts contacts by most recent subscriber date and then title, and sorts other
 * locations by title. Any other type puts nulls last and sorts the rest by distance from the owner
 * GeolocationAdapter's currentLocation, nearest first. It is used through FunctionComparator.
 */
package callbacks

import android.location.Location
import app.map2.ContactMapLocation
import app.map2.MapLocation
import java.util.Calendar

internal class PlaceSortFunction(val owner: GeolocationAdapter, val listType: Int) :
    Function2<MapLocation?, MapLocation?, Int> {
    override fun invoke(o1: MapLocation?, o2: MapLocation?): Int {
        when (listType) {
            0 -> {
                // Both arguments are asserted non-null here, so a null entry throws in type 0.
                return if (o1!!.javaClass != o2!!.javaClass) {
                    // contacts are placed before other locations
                    if (o1 !is ContactMapLocation) 1 else -1
                } else if (o1 !is ContactMapLocation) {
                    // compareValues puts a null title before any non-null one.
                    compareValues(o1.title, o2.title)
                } else {
                    val contact2 = o2 as ContactMapLocation
                    val subscriberDate1 = o1.lastSubscriberDataDate
                    val subscriberDate2 = contact2.lastSubscriberDataDate
                    val t1 = o1.title
                    val t2 = contact2.title
                    when {
                        // Contacts without a date go after those with one; two undated contacts
                        // fall back to title order.
                        subscriberDate1 == null && subscriberDate2 == null -> compareValues(t1, t2)
                        subscriberDate1 == null -> 1
                        subscriberDate2 == null -> -1
                        else -> {
                            val cal1 = Calendar.getInstance()
                            val cal2 = Calendar.getInstance()
                            cal1.time = subscriberDate1
                            cal2.time = subscriberDate2
                            // Equal instants are broken by title so the order stays deterministic.
                            if (cal1.compareTo(cal2) == 0) {
                                compareValues(t1, t2)
                            } else {
                                // most recent date first
                                val c1 = Calendar.getInstance()
                                val c2 = Calendar.getInstance()
                                c1.time = subscriberDate1
                                c2.time = subscriberDate2
                                -1 * c1.compareTo(c2)
                            }
                        }
                    }
                }
            }
            else -> {
                return when {
                    // Nulls are pushed to the end, and two nulls compare equal.
                    o1 == null && o2 == null -> 0
                    o1 == null -> 1
                    o2 == null -> -1
                    else -> {
                        // The title is passed as the Location provider name; only the coordinates
                        // matter for distanceTo.
                        val loc1 = Location(o1.title)
                        loc1.latitude = o1.latitude
                        loc1.longitude = o1.longitude
                        // Without a current location both distances become 0f, so every pair
                        // compares equal; for example 120m against 45m returns positive, putting
                        // the nearer place first.
                        val distance1 = owner.currentLocation?.distanceTo(loc1) ?: 0f
                        val loc2 = Location(o2.title)
                        loc2.latitude = o2.latitude
                        loc2.longitude = o2.longitude
                        val distance2 = owner.currentLocation?.distanceTo(loc2) ?: 0f
                        distance1.compareTo(distance2)
                    }
                }
            }
        }
    }

}
