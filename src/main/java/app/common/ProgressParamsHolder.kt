/*
 * Wraps one untyped value and implements several unrelated callback interfaces, each of which
 * casts value to the type it needs before acting on it. The constructors choose what is wrapped: a
 * given object, nothing, a copy of a list, or an object picked by an integer code. A holder
 * therefore only works with the callbacks that match its wrapped object, and any other callback
 * throws ClassCastException.
 */
package app.common

import app.math.gf929.Gf929Field
import app.settings.IxnoTroFragment
import geolocation2.GeolocationPinManager
import ui.myrules.FavoriteSetting
import ui.myrules.FavoriteSettingsAdapter
import ui.myrules.OnItemSelectedListener
import app.giphy.util.ContactsUpdater
import com.google.android.gms.maps.GoogleMap
import com.dormeren.smartms.lib.googlemap.logger.Logger
import com.dormeren.smartms.ui.activity.MediaUriPreviewActivity
import java.util.ArrayList
import java.util.Collections
import java.util.IdentityHashMap
import java.util.LinkedHashMap
import app.webbridge.WebBridgeHolder
import app.download.UrlProvider
import app.invite.ContactSearchRequest
import app.player.ControlVisibilityListener

class ProgressParamsHolder(var value: Any?) :
    ControlVisibilityListener, OnItemSelectedListener, GoogleMap.CancelableCallback,
    UrlProvider {
    constructor() : this(null)

    /**
     * The code picks which object this holder wraps. Codes 2, 15 and 19 each create a
     * specific object, and any other code gets the shared Gf929Field instance.
     */
    constructor(i: Int) : this(null) {
        when (i) {
            2 -> value = LinkedHashMap<Any?, Any?>()
            15 -> value = GeolocationPinManager(0)
            // The set compares elements by identity, not equals, so two equal but distinct objects
            // are both kept.
            19 -> value = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
            else -> value = Gf929Field.INSTANCE
        }
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the holder.
     */
    constructor(list: ArrayList<*>) : this(ArrayList(list) as Any?)

    companion object {
        @JvmStatic
        fun show() {
            // This only asserts that WebBridgeHolder.instance is set, and a null instance throws
            // NullPointerException.
            WebBridgeHolder.instance!!
        }

        @JvmStatic
        fun hide() {
            WebBridgeHolder.instance!!
        }

        @JvmStatic
        fun complete() {
            val holder = WebBridgeHolder.instance!!
            // This also throws ClassCastException when the bridge holder's value is not a
            // GeolocationPinManager.
            holder.value as GeolocationPinManager
        }

    }

    override fun getUrl(): String? {
        val request = value as ContactSearchRequest
        val str: String?
        val query = request.query
        val baseUrl = ContactsUpdater.getBaseUrl()
        // Returns null when no base URL is available, and otherwise the base URL with the filter
        // path appended.
        str = if (baseUrl != null) {
            baseUrl.append("/contact_filter").toString()
        } else {
            null
        }
        return str
    }

    override fun onItemSelected(item: FavoriteSetting) {
        val favoriteSettingsAdapter = value as FavoriteSettingsAdapter
        // The item leaves both the list and the id lookup before the refresh, and only then is the
        // outer listener told.
        favoriteSettingsAdapter.items.remove(item)
        favoriteSettingsAdapter.idByItem.remove(item)
        favoriteSettingsAdapter.notifyDataSetChanged()
        val listener = favoriteSettingsAdapter.listener
        if (listener != null) {
            listener.onItemSelected(item)
        }
    }

    override fun onVisibilityChanged() {
        val activity = value as MediaUriPreviewActivity
        activity.onControlsVisibilityChanged()
    }

    /**
     * Gestures are re-enabled whether the camera animation is cancelled or finishes.
     */
    override fun onCancel() {
        Logger.warn("GoogleMapBuilder", "Zoom all markers animation is canceled")
        (value as GoogleMap).uiSettings.setAllGesturesEnabled(true)
    }

    override fun onFinish() {
        Logger.info("GoogleMapBuilder", "Zoom all markers animation is finished")
        (value as GoogleMap).uiSettings.setAllGesturesEnabled(true)
    }

    /**
     * Uses isAssignableFrom, so subclasses of type also match, and stops at the first match. An
     * empty list returns false.
     */
    fun containsInstanceOf(type: Class<*>): Boolean {
        val features = value as ArrayList<IxnoTroFragment>
        val iterator = features.iterator()
        var feature: IxnoTroFragment
        do {
            if (!iterator.hasNext()) {
                return false
            }
            feature = iterator.next()
        } while (!type.isAssignableFrom(feature.javaClass))
        return true
    }

    /**
     * Requires an exact class match, so a subclass of type is not found. Returns the first match,
     * or null.
     */
    fun findInstanceOf(type: Class<*>?): IxnoTroFragment? {
        val features = value as ArrayList<IxnoTroFragment>
        for (feature in features) {
            if (feature.javaClass == type) {
                return feature
            }
        }
        return null
    }

    /**
     * Collects, in list order, each entry whose class is type or a subtype. The result is empty,
     * never null, when nothing matches.
     */
    fun filterInstancesOf(type: Class<*>): ArrayList<IxnoTroFragment>? {
        val matches = ArrayList<IxnoTroFragment>()
        val features = value as ArrayList<IxnoTroFragment>
        val iterator = features.iterator()
        while (iterator.hasNext()) {
            val feature = iterator.next()
            if (type.isAssignableFrom(feature.javaClass)) {
                matches.add(feature)
            }
        }
        return matches
    }

    /**
     * Returns an immutable empty set, whatever value holds.
     */
    fun noItems(): Set<Any> {
        val emptyItems = Collections.emptySet<Any>()
        return emptyItems
    }

}
