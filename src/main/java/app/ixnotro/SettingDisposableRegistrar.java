/*
 * Wraps SettingsViewModel.addDisposable as a raw Kotlin Function1: each call casts its argument to
 * Disposable, registers it with the owner and returns Unit.
 */
package app.ixnotro;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

public final class SettingDisposableRegistrar implements Function1 {

    public final int index;

    public final SettingsViewModel owner;

    public SettingDisposableRegistrar(SettingsViewModel settingsViewModel, int i) {
        index = i;
        owner = settingsViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both branches do the same thing, so the stored index has no effect on the result. A
        // non-Disposable argument fails the cast with ClassCastException before registration.
        switch (index) {
            case 0:
                Disposable disposable = (Disposable) obj;
                owner.addDisposable(disposable);
                return Unit.INSTANCE;
            default:
                Disposable disposable2 = (Disposable) obj;
                owner.addDisposable(disposable2);
                return Unit.INSTANCE;
        }
    }
}
