/*
 * Keeps the disposables registered during the view model's life and disposes each, then empties
 * the list, when the ViewModel is cleared.
 */
package voip.viewmodel

import androidx.lifecycle.ViewModel
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

open class DisposableViewModel : ViewModel() {

    private val disposableList = mutableListOf<Disposable>()

    fun addDisposable(disposable: Disposable) {
        disposableList.add(disposable)
    }

    override fun onCleared() {
        disposableList.forEach {
            it.dispose()
        }
        disposableList.clear()
        super.onCleared()
    }

}
