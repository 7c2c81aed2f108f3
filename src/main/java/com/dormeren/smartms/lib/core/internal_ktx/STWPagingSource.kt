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
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        return try {
            // A null key means the first load, which starts at offset 0.
            val nextPageNumber = (params.key ?: 0)
            val resultList = loader(nextPageNumber, params.loadSize)
            LoadResult.Page(
                data = resultList,
                prevKey = if (nextPageNumber == 0) null else nextPageNumber - 1,
                nextKey = if (resultList.isEmpty()) null else nextPageNumber + params.loadSize
            )
        } catch (e: Exception) {
            // Loader exceptions become a LoadResult.Error so the paging library can report or
            // retry instead of crashing.
            LoadResult.Error(throwable = e)
        }
    }
}
