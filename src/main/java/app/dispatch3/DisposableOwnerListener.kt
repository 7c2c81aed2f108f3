/*
 * Registers each Disposable passed in with the owning DisposableViewModel, so subscriptions can be
 * collected by any such view model.
 */
package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import voip.viewmodel.DisposableViewModel

class DisposableOwnerListener(
    private val owner: DisposableViewModel,
    private val kind: Int
) : (Disposable) -> Unit {

    override fun invoke(disposable: Disposable) {
        owner.addDisposable(disposable)

    }
}
