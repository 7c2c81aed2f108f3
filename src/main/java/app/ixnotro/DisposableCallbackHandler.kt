/*
 * Forwards each Disposable it receives to the owner's addDisposable, whatever kind it was built
 * with, so it fits any (Disposable) -> Unit callback slot.
 */
package app.ixnotro

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

class DisposableCallbackHandler(
    private val owner: SettingFavoritesViewModel,
    private val kind: Int
) : Function1<Disposable, Unit> {

    override fun invoke(disposable: Disposable) {
        when (kind) {
            0 -> owner.addDisposable(disposable)
            1 -> owner.addDisposable(disposable)
            else -> owner.addDisposable(disposable)
        }
    }
}
