/*
 * Adapts CallSettingsViewModel.addDisposable to Kotlin's Function1, so it can be passed where a
 * Disposable callback is expected. invoke hands each Disposable straight to the owner and returns
 * Unit.INSTANCE, the value Kotlin callers expect from a Unit-returning function.
 */
package app.ixnotro;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

public final class AccountDisposableRegistrar implements Function1<Disposable, Unit> {

    /** 0, 1 and any other value all register the Disposable the same way. */
    public final int index;

    public final CallSettingsViewModel owner;

    public AccountDisposableRegistrar(CallSettingsViewModel callSettingsViewModel, int i) {
        index = i;
        owner = callSettingsViewModel;
    }

    @Override
    public final Unit invoke(Disposable disposable) {
        owner.addDisposable(disposable);
        return Unit.INSTANCE;
    }
}
