package app.ixnotro;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Callback that registers each received Disposable with the auto answer settings view model.
 */
public final class AdvancedTelephonyDisposableAdder implements Function1 {
    public final AutoAnswerSettingsViewModel viewModel;
    public final int kind;

    public AdvancedTelephonyDisposableAdder(AutoAnswerSettingsViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object value) {
        Disposable disposable;
        switch (this.kind) {
            case 0: {
                // Throws ClassCastException if value is not a Disposable.
                disposable = (Disposable) value;
                this.viewModel.addDisposable(disposable);
                return Unit.INSTANCE;

            }

            default: {
                disposable = (Disposable) value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }

            case 1: {
                disposable = (Disposable) value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
        }
    }
}
