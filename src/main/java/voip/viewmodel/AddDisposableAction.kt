/*
 * Turns a nullable Disposable callback into registration on the owning view model, so any non-null
 * disposable is handed to owner.addDisposable.
 */
package voip.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

class AddDisposableAction(private val owner: BaseVoIPViewModel, private val index: Int) :
    (Disposable?) -> Unit {

    override fun invoke(disposable: Disposable?) {
        // FeatureObserver passes null when its subscription gave no disposable; nothing is kept.
        if (disposable == null) return
        // The index selects a branch, but every value, including any outside 0 to 3, leads to the
        // same addDisposable call.
        when (index) {
            0 -> owner.addDisposable(disposable)
            1 -> owner.addDisposable(disposable)
            2 -> owner.addDisposable(disposable)
            3 -> owner.addDisposable(disposable)
            else -> owner.addDisposable(disposable)
        }
    }

}
