/*
 * Forwards each Disposable it is invoked with to the home view model's addDisposable and returns
 * Unit, as a raw Kotlin one-argument callback. Every branch of the switch does the same thing, so
 * kind does not change the outcome.
 */
package app.ixnotro;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Raw Function1, so invoke takes and returns Object; callers get Unit back as an Object.
 */
public final class SettingOptionsDisposableAdder implements Function1 {
    public final HomeViewModel viewModel;
    /**
     * Selects a switch branch; values 1 to 15 have their own case, anything else reaches default.
     */
    public final int kind;

    public SettingOptionsDisposableAdder(HomeViewModel homeViewModel, int kind) {
        this.kind = kind;
        this.viewModel = homeViewModel;
    }

    @Override
    public final Object invoke(Object value) {
        Disposable disposable;
        // All sixteen branches cast, register and return Unit identically; changing one kind's
        // behavior means editing only its branch, remembering that kind 0 and values outside 1 to
        // 15 share default.
        switch (this.kind) {
            // Written first but still chosen only when no case label matches; Java matches labels
            // regardless of where default sits.
            default: {
                // A non-Disposable value throws ClassCastException; null passes the cast and is
                // handed on.
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                // Each branch returns, so there is no fall-through into the next case.
                return Unit.INSTANCE;
            }
            case 1: {
                disposable = (Disposable)value;
                // Registration goes to the same view model whatever the kind.
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 2: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 3: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 4: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 5: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 6: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 7: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 8: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 9: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 10: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 11: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 12: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 13: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 14: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
            case 15: {
                disposable = (Disposable)value;
                this.viewModel.addDisposable(disposable);

                return Unit.INSTANCE;
            }
        }
    }
}
