package app.callforwarding

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance

// Collects only the values of type R, skipping consecutive duplicates.
suspend inline fun <reified R> Flow<*>.collectActions(noinline block: suspend (value: R) -> Unit) =
    filterIsInstance<R>().distinctUntilChanged().collectLatest(block)
