/*
 * A Function1 that casts its argument to Disposable, passes it to the owning
 * ContactListViewModel2's addDisposable, and returns Unit.
 */
package app.contacts5;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Registers the given Disposable with the view model; every variant does the same.
 */
public final class DisposableRegistrar implements Function1 {
    /**
     * Chooses the switch branch in invoke. Any value other than 0 or 1 falls to the default
     * branch.
     */
    public final int variant;
    public final ContactListViewModel2 owner;

    public DisposableRegistrar(ContactListViewModel2 viewModel, int variant) {
        this.variant = variant;
        this.owner = viewModel;
    }

    @Override
    public Object invoke(Object obj) {
        int variant = this.variant;
        // A non-Disposable argument throws ClassCastException here, before any branch runs.
        Disposable disposable = (Disposable) obj;
        switch (variant) {
            case 0:
                this.owner.addDisposable(disposable);
                return Unit.INSTANCE;
            case 1:
                this.owner.addDisposable(disposable);
                return Unit.INSTANCE;
            default:
                this.owner.addDisposable(disposable);
                return Unit.INSTANCE;
        }
    }
}
