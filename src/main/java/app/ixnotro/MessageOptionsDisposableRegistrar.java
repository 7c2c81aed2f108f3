/*
 * Wraps SettingMessageOptionsViewModel.addDisposable as a raw Kotlin Function1: each call casts
 * its argument to Disposable, registers it with the owner and returns Unit.
 */
package app.ixnotro;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

public final class MessageOptionsDisposableRegistrar implements Function1 {

    public final int index;

    public final SettingMessageOptionsViewModel owner;

    public MessageOptionsDisposableRegistrar(SettingMessageOptionsViewModel settingMessageOptionsViewModel, int i) {
        index = i;
        owner = settingMessageOptionsViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both branches are identical, so index 0, 1 or any other value gives the same result. A
        // non-Disposable argument throws ClassCastException at the cast, before anything is
        // registered.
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
