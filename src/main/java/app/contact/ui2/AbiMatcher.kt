package app.contact.ui2

import androidx.databinding.Observable
import kotlinx.coroutines.channels.ProducerScope

/**
 * The property callback selectionObserverCoroutine registers on the selector's selectionEnabled:
 * each change sends the new selection-mode value into the flow's producer [scope].
 */
class AbiMatcher(
    private val scope: ProducerScope<Boolean>,
    private val selector: AdapterSelector
) : Observable.OnPropertyChangedCallback() {

    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        scope.trySend(selector.selectionEnabled.get())
    }
}
