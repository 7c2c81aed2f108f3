package app.shared

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The body of a contact favourites sync (InternalContactApi.syncFavorites): the ids made favourite
 * and the ids no longer favourite. It is the favourites role (kind 9) of the R8-merged TypedHolder,
 * as a class of its own.
 */
class FavoritesSyncRequest(
    @JvmField val newAddedFavorites: ArrayList<String>,
    @JvmField val removedFavorites: ArrayList<String>
) {

    /**
     * {"Favorites": [{"ContactId", "IsGroup", "IsFavorite"}, ...]}: the added ids first
     * (IsFavorite true), then the removed ones (IsFavorite false). A "group:" prefix is stripped
     * and marks the entry as a group, so "group:42" gives ContactId "42" with IsGroup true. With
     * both lists empty this still writes an empty "Favorites" array.
     */
    fun toFavoritesJson(): String {
        val json = JSONObject()
        try {
            val favorites = JSONArray()
            for (contactId in newAddedFavorites) {
                favorites.put(favoriteEntry(contactId, true))
            }
            for (contactId in removedFavorites) {
                favorites.put(favoriteEntry(contactId, false))
            }
            json.put("Favorites", favorites)
        } catch (e: JSONException) {
            // Serialization errors are ignored; whatever was built so far is returned.
        }
        return json.toString()
    }

    private fun favoriteEntry(contactId: String, isFavorite: Boolean): JSONObject {
        val entry = JSONObject()
        if (contactId.startsWith("group:")) {
            entry.put("ContactId", contactId.replace("group:", ""))
            entry.put("IsGroup", true)
        } else {
            entry.put("ContactId", contactId)
            entry.put("IsGroup", false)
        }
        entry.put("IsFavorite", isFavorite)
        return entry
    }
}
