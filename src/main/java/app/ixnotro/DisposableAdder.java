/*
 * Hands each object it receives to the owning WalkieTalkieSettingsViewModel through addDisposable
 * and returns Unit. The kind value only picks a switch branch, and every branch, default included,
 * does the same cast and add.
 */
package app.ixnotro;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DisposableAdder implements Function1<Object, Unit> {

    public final WalkieTalkieSettingsViewModel viewModel;

    /**
     * Selects the switch branch in invoke; since all branches behave alike, any int gives the same
     * result.
     */
    public final int kind;

    public DisposableAdder(WalkieTalkieSettingsViewModel viewModel, int kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object p1) {
        Disposable disposable;

        // A p1 that is not a Disposable makes the cast throw ClassCastException before anything is
        // added, while a null p1 passes the cast and is handed on as null.
        switch (kind) {
            case 0:
                disposable = (Disposable) p1;
                viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
            case 1:
                disposable = (Disposable) p1;
                viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
            case 2:
                disposable = (Disposable) p1;
                viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
            case 3:
                disposable = (Disposable) p1;
                viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
            case 4:
                disposable = (Disposable) p1;
                viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
            case 5:
                disposable = (Disposable) p1;
                viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
            default:
                disposable = (Disposable) p1;
                viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
        }
    }
}
