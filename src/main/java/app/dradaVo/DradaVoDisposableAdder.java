/*
 * Wraps the view model's addDisposable as a one-argument function, handing each Disposable it
 * receives to DradaVoViewModel.
 */
package app.dradaVo;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import kotlin.Unit;

public final class DradaVoDisposableAdder implements kotlin.jvm.functions.Function1<Object, kotlin.Unit> {
    public final int kind;
    public final DradaVoViewModel viewModel;

    public DradaVoDisposableAdder(DradaVoViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final kotlin.Unit invoke(Object p1) {
        // Both kinds behave the same; an argument that is not a Disposable throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                Disposable d = (Disposable) p1;
                this.viewModel.addDisposable(d);
                return Unit.INSTANCE;
            default:
                Disposable d2 = (Disposable) p1;
                this.viewModel.addDisposable(d2);
                return Unit.INSTANCE;
        }
    }
}
