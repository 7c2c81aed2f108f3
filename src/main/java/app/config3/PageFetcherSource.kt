package app.config3

import androidx.paging.PagingSource
import androidx.paging.PagingState

/**
 * Paging source that delegates page loading to a callback.
 */
class PageFetcherSource(
    private val pageFetcher: suspend (page: Int, pageSize: Int) -> List<Any>
) : PagingSource<Int, Any>() {

    /**
     * The refresh key is derived from the page nearest the anchor position, taking its key plus
     * one or else its key minus one.
     */
    override fun getRefreshKey(state: PagingState<Int, Any>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Any> = try {
        val page = params.key ?: 0
        val pageSize = params.loadSize

        val items = pageFetcher(page, pageSize)

        // The key is the start offset (callers read it as offset, limit): the next key advances
        // by the page size, the previous key steps back by one page size, and an empty result
        // ends paging.
        val nextKey = if (items.isEmpty()) null else page + pageSize
        val prevKey = if (page == 0) null else maxOf(0, page - pageSize)

        LoadResult.Page(items, prevKey, nextKey, Int.MIN_VALUE, Int.MIN_VALUE)
    } catch (e: Exception) {
        // Any exception during the fetch becomes an error result rather than propagating.
        LoadResult.Error<Int, Any>(e)
    }
}
