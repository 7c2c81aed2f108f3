/*
 * Hooks a ToggleStateCallback bound to a producer scope into the fragment's favourite-process
 * view, now on its adapter or later through updateCallback, then keeps the producer open.
 */
package app.mybusiness2

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import app.dispatch5.DispatchingCallable
import com.dormeren.smartms.mybusiness.view.MyBusinessFavoriteProcessViewKt

class FavoriteProcessObserverCoroutine(private val mFragment: TemplateListFragment) {

    suspend fun run(coroutineScope: ProducerScope<*>) {
        val itemListener = ToggleStateCallback(
            coroutineScope
        )
        val processView: MyBusinessFavoriteProcessViewKt = mFragment.mBinding.favoriteProcessView
        val adapter = processView.adapter
        if (adapter != null) {
            adapter.itemListeners.add(itemListener)
        } else {
            // no adapter yet, the listener is added once it is available
            processView.updateCallback = DispatchingCallable(22, processView, itemListener)
        }
        // Suspends until the scope is closed or cancelled, then runs this callable; without it run
        // would return at once.
        coroutineScope.awaitClose(
            DispatchingCallable(10, mFragment, itemListener)
        )
    }
}
