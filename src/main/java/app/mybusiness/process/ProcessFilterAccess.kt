/*
 * Reads and deletes the process filter rows of one tab through the database DAO, and runs the
 * tab's PTT call join on the IO dispatcher.
 */
package app.mybusiness.process

import android.content.Context
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProcessFilterAccess(private val context: Context, private val tabId: Int) {
    fun processFilters(): Int {
        val dao = DatabaseProvider.DatabaseHolder.getInstance(context).processFilterDao()

        val entityList = dao.getFiltersForTab(tabId)

        // Delete runs only when the tab has filters; with none it returns 0 without calling
        // delete.
        return if (entityList.isNotEmpty()) dao.delete(entityList) else 0
    }

    fun hasProcessFilters(): Boolean {
        val dao = DatabaseProvider.DatabaseHolder.getInstance(context).processFilterDao()

        val count = dao.countFiltersForTab(tabId)

        return count > 0
    }

    suspend fun joinPttCall() =
        withContext(Dispatchers.IO) {
            app.voip2.joinPttCall(context, tabId, true)
        }
}
