/*
 * Loads the sort options for the given type and passes the list to onLoaded on the caller's
 * dispatcher.
 */
package app.process3

import android.content.Context

import app.context.ProcessUtil

class LoadListTask(
    private val context: Context,
    private val type: Int,
    private val onLoaded: (List<*>) -> Unit,
) {
    suspend fun run() {
        val list = ProcessUtil.loadSortOptions(context, type)
        onLoaded(list)
    }
}
