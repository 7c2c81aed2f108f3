package app.process3

import android.content.Context

/**
 * The user's favourite processes, kept on the device by process UUID: a process tab list marks and
 * unmarks them (ProcessListViewModel2.changeProcessFavorite) and, in its favourite mode, shows only
 * them (ProcessListCollector2).
 */
object ProcessFavoriteStore {

    private const val PREFERENCES = "process_favorites"
    private const val KEY = "favorite_process_uuids"

    /** The UUIDs of the favourite processes. */
    @JvmStatic
    fun favorites(context: Context): Set<String> =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getStringSet(KEY, null).orEmpty()

    /**
     * Marks the process favourite when it is not, unmarks it when it is; true when the change was
     * written.
     */
    @JvmStatic
    fun toggle(context: Context, processUuid: String): Boolean {
        val favorites = HashSet(favorites(context))
        if (!favorites.remove(processUuid)) {
            favorites.add(processUuid)
        }
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putStringSet(KEY, favorites).commit()
    }
}
