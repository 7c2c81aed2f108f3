package app.ixnotro;

import kotlin.Unit;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import kotlin.jvm.functions.Function1;

/**
 * Every classId does the same thing, registering the Disposable on the DashboardViewModel. The id
 * only separates call sites.
 */
public final class DisposableAdder3 implements Function1 {
    public final int classId;
    public final DashboardViewModel viewModel;

    public DisposableAdder3(DashboardViewModel viewModel, int i) {
        this.classId = i;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The cast fails if the argument is not a Disposable.
        Disposable it = (Disposable) obj;
        switch (this.classId) {
            case 0:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
            case 1:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
            default:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
        }
    }
}
