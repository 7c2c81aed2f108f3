/*
 * Coroutine body that hands each value of the view model's business-permission flow to a
 * BusinessAllowedCollector.
 */
package app.dispatch3

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class BusinessAllowedCoroutine(
    private val owner: MainScreenViewModel,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collectLatest cancels work on an older value as soon as a newer one arrives.
        owner.isMyBusinessAllowed.collectLatest(BusinessAllowedCollector(owner, context))
    }
}
