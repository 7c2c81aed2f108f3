/*
 * Passes each Disposable it is invoked with to the view model's addDisposable and returns Unit,
 * serving as a Kotlin one-argument callback.
 */
package app.ixnotro;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NotificationAlertDisposableAdder implements Function1<Disposable, Unit> {
    public final NotificationAlertViewModel viewModel;
    /** Every kind registers the Disposable the same way. */
    public final int kind;

    public NotificationAlertDisposableAdder(NotificationAlertViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Unit invoke(Disposable disposable) {
        // The Disposable is forwarded as received, with no null check.
        this.viewModel.addDisposable(disposable);
        return Unit.INSTANCE;
    }
}
