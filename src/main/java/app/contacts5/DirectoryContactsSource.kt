package app.contacts5

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

/**
 * Pages of the remote directory contacts matching [query] (STWContactApi.getDirectoryContacts with
 * the page's start index and size), keyed by start index as app.config3.PageFetcherSource keys its
 * pages: the next key is the start plus the page size, an empty page ends the list, and a failed
 * fetch becomes an error page.
 */
class DirectoryContactsSource(private val query: String) : PagingSource<Int, STWContactDirectory>() {

    override fun getRefreshKey(state: PagingState<Int, STWContactDirectory>): Int? =
        state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, STWContactDirectory> = try {
        val from = params.key ?: 0
        val pageSize = params.loadSize
        // A failed or missing answer becomes an error page; an empty page ends the list.
        val result = STWContactApi.getDirectoryContacts(query, from, pageSize) as? ApiResult.Success<List<STWContactDirectory>>
        if (result == null) {
            LoadResult.Error(IllegalStateException("Directory contacts request failed"))
        } else {
            val items = result.data.orEmpty()
            LoadResult.Page(items, if (from == 0) null else maxOf(0, from - pageSize), if (items.isEmpty()) null else from + pageSize)
        }
    } catch (e: Exception) {
        LoadResult.Error(e)
    }
}
