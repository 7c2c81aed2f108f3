/*
 * Adapts the view model's addDisposable to a Kotlin one-argument callback: each Disposable passed
 * to invoke goes straight to the view model, and Unit is returned.
 */
package app.ixnotro;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AdvancedTelephonyDisposableAdder implements Function1<Disposable, Unit> {
    public final AutoAnswerSettingsViewModel viewModel;
    /** 0 and 1 (and any other value) all register the Disposable the same way. */
    public final int kind;

    public AdvancedTelephonyDisposableAdder(AutoAnswerSettingsViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Unit invoke(Disposable disposable) {
        // No null check here; the Disposable is handed on as received.
        this.viewModel.addDisposable(disposable);
        return Unit.INSTANCE;
    }
}
