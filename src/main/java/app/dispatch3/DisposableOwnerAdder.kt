/*
 * Callback that passes each Disposable it receives to the owning MainScreenViewModel through
 * addDisposable.
 */
package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

class DisposableOwnerAdder(
    private val owner: MainScreenViewModel,
    private val kind: Int
) : (Disposable) -> Unit {

    override fun invoke(disposable: Disposable) {
        owner.addDisposable(disposable)

    }
}
