/*
 * Collects every value with collectLatest, cancelling the block still running for the previous
 * value.
 */
package app.callforwarding

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

suspend inline fun <T> Flow<T>.collectStarted(noinline block: suspend (value: T) -> Unit) =
    collectLatest(block)
