/*
 * Acts as a function object that passes each Disposable it receives to the owner's addDisposable.
 * Every branch of the when on kind makes that same call.
 */
package app.ixnotro

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import voip.viewmodel.DisposableViewModel

class DisposableCollector(
    private val owner: DisposableViewModel,
    private val kind: Int,
) : (Disposable) -> Unit {

    override fun invoke(disposable: Disposable) {
        when (kind) {
            0 -> owner.addDisposable(disposable)
            1 -> owner.addDisposable(disposable)
            else -> owner.addDisposable(disposable)
        }
    }
}
