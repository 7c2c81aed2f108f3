/*
 * Hands each object it receives to SettingValviRoViewModel.addDisposable and returns Unit; kind
 * only picks a switch branch, and every branch, default included, casts and adds in the same way.
 */
package app.ixnotro;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ValviRoDisposableAdder implements Function1<Object, Unit> {

    public final SettingValviRoViewModel viewModel;

    /**
     * Any int works, since every branch behaves alike; an argument that is not a Disposable fails
     * the cast before anything is added.
     */
    public final int kind;

    public ValviRoDisposableAdder(SettingValviRoViewModel viewModel, int kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object p1) {
        Disposable disposable;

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
            default:
                disposable = (Disposable) p1;
                viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
        }
    }
}
