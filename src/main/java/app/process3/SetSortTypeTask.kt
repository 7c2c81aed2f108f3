/*
 * Passes the sort field and sort order to STWProcessApi.setSortType for the context, with no
 * result returned or checked.
 */
package app.process3

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

class SetSortTypeTask(
    private val context: Context,
    private val sortField: Int,
    private val sortOrder: Int,
) {
    suspend fun run() {
        STWProcessApi.setSortType(context, sortField, sortOrder)
    }
}
