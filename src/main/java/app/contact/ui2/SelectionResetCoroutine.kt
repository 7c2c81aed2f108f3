package app.contact.ui2

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Emits every new selection count while collected. The previous listener is chained, so it still
 * runs.
 */
fun selectionResetCoroutine(selector: AdapterSelector): Flow<Int> = callbackFlow {
    var onCountChanged: ((Int) -> Unit)? = null
    selector.onCountChanged?.let { onCountChanged = it }
    // Chain the previous listener and forward every new count to the flow
    selector.onCountChanged = { size ->
        onCountChanged?.invoke(size)
        trySend(size)
    }
    // The previous listener is restored when the flow closes.
    awaitClose { selector.onCountChanged = onCountChanged }
}
