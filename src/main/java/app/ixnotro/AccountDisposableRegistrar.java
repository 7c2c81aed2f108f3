package app.ixnotro;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

/**
 * Registers Disposables with the call-settings view model; all three index paths behave the same.
 */
public final class AccountDisposableRegistrar implements Function1 {

    public final int index;

    public final CallSettingsViewModel owner;

    public AccountDisposableRegistrar(CallSettingsViewModel callSettingsViewModel, int i) {
        index = i;
        owner = callSettingsViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0:
                Disposable disposable = (Disposable) obj;
                owner.addDisposable(disposable);
                return Unit.INSTANCE;
            case 1:
                Disposable disposable2 = (Disposable) obj;
                owner.addDisposable(disposable2);
                return Unit.INSTANCE;
            default:
                Disposable disposable3 = (Disposable) obj;
                owner.addDisposable(disposable3);
                return Unit.INSTANCE;
        }
    }
}
