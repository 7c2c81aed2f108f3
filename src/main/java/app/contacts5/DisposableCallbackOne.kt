/*
 * Hands each Disposable it receives to the owning ContactSelectViewModel through addDisposable;
 * both caseIndex branches do the same.
 */
package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

class DisposableCallbackOne(
    private val owner: ContactSelectViewModel,
    private val caseIndex: Int
) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {
        when (caseIndex) {
            0 -> owner.addDisposable(disposable)
            else -> owner.addDisposable(disposable)
        }
    }

}
