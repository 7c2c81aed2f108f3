/*
 * Turns changes of a selector's selectionEnabled flag into a Flow; the property callback is added
 * when collection starts and removed when the flow closes.
 */
package app.contact.ui2

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun selectionObserverCoroutine(selector: AdapterSelector): Flow<Boolean> = callbackFlow {

    val observer = AbiMatcher(this, selector)
    selector.selectionEnabled.addOnPropertyChangedCallback(observer)
    awaitClose {
        selector.selectionEnabled.removeOnPropertyChangedCallback(observer)
    }
}
