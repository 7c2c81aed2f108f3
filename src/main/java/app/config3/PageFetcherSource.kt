package app.config3

import z1.U0_2
import z1.V0_2
import z1.X0_2
import z1.Z0
import z1.a1_2

/**
 * Paging source that delegates page loading to a callback.
 */
class PageFetcherSource(
    private val pageFetcher: suspend (page: Int, pageSize: Int) -> List<Any>
) : Z0<Int, Any>() {

    /**
     * The refresh key is derived from the page nearest the anchor position, taking its key plus
     * one or else its key minus one.
     */
    override fun getRefreshKey(state: a1_2<Int, Any>): Int? {
        return state.b?.let { anchorPosition ->
            state.a(anchorPosition)?.b?.plus(1)
                ?: state.a(anchorPosition)?.c?.minus(1)
        }
    }

    override suspend fun load(params: U0_2<Int>) = try {
        val page = params.a() ?: 0
        val pageSize = params.a

        val items = pageFetcher(page, pageSize)

        // The next key advances by the page size rather than by one, so with page 0 and size 20
        // the next request asks for page 20. An empty result ends paging.
        val nextKey = if (items.isEmpty()) null else page + pageSize
        val prevKey = if (page == 0) null else page - 1

        X0_2(items, prevKey, nextKey, Int.MIN_VALUE, Int.MIN_VALUE)
    } catch (e: Exception) {
        // Any exception during the fetch becomes an error result rather than propagating.
        V0_2<Int, Any>(e)
    }
}
