/*
 * Function object that gives each Disposable to MyToolsViewModel's addDisposable; both kind
 * branches make the same call, so kind does not change the result.
 */
package app.ixnotro

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

class DisposableAdder2(val viewModel: MyToolsViewModel, val kind: Int) : (Disposable) -> Unit {

    override fun invoke(disposable: Disposable) {
        when (this.kind) {
            0 -> {
                this.viewModel.addDisposable(disposable)
            }
            else -> {
                this.viewModel.addDisposable(disposable)
            }
        }
    }
}
