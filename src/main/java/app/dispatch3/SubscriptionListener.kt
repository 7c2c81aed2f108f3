/*
 * Callback whose kind picks the behaviour. Kinds 0 to 3 register the argument as a Disposable on
 * the view model, while any other kind logs it as a nullable disconnect flag and posts it to
 * LiveData.
 */
package app.dispatch3

import logging.LogHelper
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import text.StringFormatter

class SubscriptionListener(
    @JvmField val owner: BaseViewModel,
    @JvmField val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (this.kind) {
            0, 1, 2 -> {
                val disposable = p1 as Disposable
                owner.addDisposable(disposable)
            }
            3 -> {
                val disposable = p1 as Disposable
                owner.addDisposable(disposable)
            }
            else -> {
                // A null value is logged and posted as null, and a non-Boolean argument makes this
                // cast throw.
                val isTechnicalDisconnected = p1 as Boolean?
                LogHelper.logValue(
                    " isTechnicalDisconnected = ",
                    isTechnicalDisconnected,
                    STWLoggerHelper.LOGGER,
                    Pair.create("BaseViewModel", "subscribeForTechnicalDisconnectChanges"),
                    "CONTACT"
                )
                // postValue accepts calls from any thread, and observers receive the value later
                // on the main thread.
                owner._technicalDisconnectChangeLiveData.postValue(isTechnicalDisconnected)
            }
        }
    }
}
