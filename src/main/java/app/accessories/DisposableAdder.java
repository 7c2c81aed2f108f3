/*
 * Callback that casts each received object to Disposable, passes it to
 * VoipPttViewModel.addDisposable and returns Unit.
 */
package app.accessories;

import kotlin.Unit;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

import kotlin.jvm.functions.Function1;

public final class DisposableAdder implements Function1<Object, Unit> {
    public final int mode;
    public final VoipPttViewModel viewModel;

    public DisposableAdder(VoipPttViewModel voipPttViewModel, int i) {
        this.mode = i;
        this.viewModel = voipPttViewModel;
    }

    @Override
    public final Unit invoke(Object obj) {
        int i = this.mode;
        // An argument that is not a Disposable fails here with ClassCastException.
        Disposable disposable = (Disposable) obj;
        // All four branches do the same thing, so mode only tells instances apart and does not
        // change behavior.
        switch (i) {
            case 0:
                this.viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
            case 1:
                this.viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
            case 2:
                this.viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
            default:
                this.viewModel.addDisposable(disposable);
                return Unit.INSTANCE;
        }
    }
}
