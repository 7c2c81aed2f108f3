/*
 * Wraps a disposable-owning view model as a function of one Disposable, so it can be passed to any
 * API that takes such a callback.
 */
package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import voip.viewmodel.DisposableViewModel

// Registers each received disposable with the target view model; every index does the same.
internal class DisposableAdder(
    private val target: DisposableViewModel,
    private val index: Int,
) : (Disposable) -> Unit {
    /**
     * Values outside 0 to 7, negative ones included, take the else branch, which makes the same
     * call.
     */
    override fun invoke(disposable: Disposable): Unit = when (index) {
        0 -> target.addDisposable(disposable)
        1 -> target.addDisposable(disposable)
        2 -> target.addDisposable(disposable)
        3 -> target.addDisposable(disposable)
        4 -> target.addDisposable(disposable)
        5 -> target.addDisposable(disposable)
        6 -> target.addDisposable(disposable)
        7 -> target.addDisposable(disposable)
        else -> target.addDisposable(disposable)
    }
}
