/*
 * Wraps the view model's addDisposable as a one-argument function, passing each Disposable it is
 * invoked with to CalibrationFailedViewModel.
 */
package app.dradaVo;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import kotlin.Unit;

public final class CalibrationFailedDisposableAdder implements kotlin.jvm.functions.Function1<Object, kotlin.Unit> {
    public final int kind;
    public final CalibrationFailedViewModel viewModel;

    public CalibrationFailedDisposableAdder(CalibrationFailedViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final kotlin.Unit invoke(Object p1) {
        // Both kinds behave the same; the argument must be a Disposable or the cast throws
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
