/*
 * Turns the view model's addDisposable into a function value that registers each Disposable it
 * receives.
 */
package app.contacts8

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

class DisposableCollector(
    val owner: PhoneContactsViewModel,
    val kind: Int,
) : (Disposable) -> Unit {
    override fun invoke(it: Disposable) {
        when (kind) {
            0 -> owner.addDisposable(it)
            else -> owner.addDisposable(it)
        }
    }
}
