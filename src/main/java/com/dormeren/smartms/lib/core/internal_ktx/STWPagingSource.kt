package com.dormeren.smartms.lib.core.internal_ktx

import androidx.paging.PagingSource
import androidx.paging.PagingState

/**
 * Keys are item offsets, not page numbers; the loader receives an offset and a size.
 */
internal class STWPagingSource<T : Any>(
    private val loader: suspend (offset: Int, size: Int) -> List<T>
) : PagingSource<Int, T>() {

    override fun getRefreshKey(state: PagingState<Int, T>): Int? {
        // A page's prevKey is its own first offset (null at offset 0), where the refresh starts again.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.let { it.prevKey ?: 0 }
        }
    }
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        return try {
            // A null key means the first load, which starts at offset 0; a prepend reads the items
            // that end at its key.
            val key = (params.key ?: 0)
            val nextPageNumber = if (params is LoadParams.Prepend) maxOf(0, key - params.loadSize) else key
            val size = if (params is LoadParams.Prepend) key - nextPageNumber else params.loadSize
            val resultList = loader(nextPageNumber, size)
            LoadResult.Page(
                data = resultList,
                prevKey = if (nextPageNumber == 0) null else nextPageNumber,
                nextKey = if (resultList.isEmpty()) null else nextPageNumber + size
            )
        } catch (e: Exception) {
            // Loader exceptions become a LoadResult.Error so the paging library can report or
            // retry instead of crashing.
            LoadResult.Error(throwable = e)
        }
    }
}
