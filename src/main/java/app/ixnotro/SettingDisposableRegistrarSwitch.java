/*
 * Adapts SettingsValviRoViewModel.addDisposable to a Kotlin Function1 typed to return Unit. Each
 * invocation casts its argument to Disposable, passes it to the owner and returns Unit.INSTANCE.
 * The index chosen at construction picks a switch branch, but every branch performs the same cast
 * and registration.
 */
package app.ixnotro;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

public final class SettingDisposableRegistrarSwitch implements Function1<Object, Unit> {

    /**
     * Stored once and only read by the switch. Values 0 to 11 have their own cases and any other
     * value, negatives included, goes to the default, all with identical effect.
     */
    public final int index;

    public final SettingsValviRoViewModel owner;

    public SettingDisposableRegistrarSwitch(SettingsValviRoViewModel settingsValviRoViewModel, int i) {
        index = i;
        owner = settingsValviRoViewModel;
    }

    @Override
    public final Unit invoke(Object obj) {
        // Whatever the index, a non-Disposable argument throws ClassCastException at the cast. A
        // null argument passes the cast and reaches addDisposable unchanged, so how null is
        // handled depends on the owner.
        switch (index) {
            case 0:
                Disposable disposable = (Disposable) obj;
                owner.addDisposable(disposable);
                return Unit.INSTANCE;
            case 1:
                Disposable disposable2 = (Disposable) obj;
                owner.addDisposable(disposable2);
                return Unit.INSTANCE;
            case 2:
                Disposable disposable3 = (Disposable) obj;
                owner.addDisposable(disposable3);
                return Unit.INSTANCE;
            case 3:
                Disposable disposable4 = (Disposable) obj;
                owner.addDisposable(disposable4);
                return Unit.INSTANCE;
            case 4:
                Disposable disposable5 = (Disposable) obj;
                owner.addDisposable(disposable5);
                return Unit.INSTANCE;
            case 5:
                Disposable disposable6 = (Disposable) obj;
                owner.addDisposable(disposable6);
                return Unit.INSTANCE;
            case 6:
                Disposable disposable7 = (Disposable) obj;
                owner.addDisposable(disposable7);
                return Unit.INSTANCE;
            case 7:
                Disposable disposable8 = (Disposable) obj;
                owner.addDisposable(disposable8);
                return Unit.INSTANCE;
            case 8:
                Disposable disposable9 = (Disposable) obj;
                owner.addDisposable(disposable9);
                return Unit.INSTANCE;
            case 9:
                Disposable disposable10 = (Disposable) obj;
                owner.addDisposable(disposable10);
                return Unit.INSTANCE;
            case 10:
                Disposable disposable11 = (Disposable) obj;
                owner.addDisposable(disposable11);
                return Unit.INSTANCE;
            case 11:
                Disposable disposable12 = (Disposable) obj;
                owner.addDisposable(disposable12);
                return Unit.INSTANCE;
            default:
                Disposable disposable13 = (Disposable) obj;
                owner.addDisposable(disposable13);
                return Unit.INSTANCE;
        }
    }
}
