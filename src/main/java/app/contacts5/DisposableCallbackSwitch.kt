/*
 * Registers each Disposable with the owning ContactListViewModel3; caseIndex picks a branch, but
 * every branch calls addDisposable on the owner.
 */
package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

class DisposableCallbackSwitch(
    private val owner: ContactListViewModel3,
    private val caseIndex: Int
) : (Disposable) -> Unit {
    /**
     * Cases 0 to 6 add the disposable directly; 7 and higher run in the companion scope.
     */
    override fun invoke(disposable: Disposable) {
        return when (caseIndex) {
            0, 1, 2, 3, 4, 5, 6 -> owner.addDisposable(disposable)
            // The companion receiver only affects name resolution inside the block; the call is
            // the same.
            7 -> with(ContactListViewModel3.Companion) {
                owner.addDisposable(disposable)
            }

            else -> with(ContactListViewModel3.Companion) {
                owner.addDisposable(disposable)
            }
        }
    }

}
