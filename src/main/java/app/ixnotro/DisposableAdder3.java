/*
 * Callback that passes each Disposable it receives to the DashboardViewModel's addDisposable.
 * classId is stored but does not change what invoke does.
 */
package app.ixnotro;

import kotlin.Unit;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import kotlin.jvm.functions.Function1;

public final class DisposableAdder3 implements Function1<Disposable, Unit> {
    public final int classId;
    public final DashboardViewModel viewModel;

    public DisposableAdder3(DashboardViewModel viewModel, int i) {
        this.classId = i;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(Disposable disposable) {
        this.viewModel.addDisposable(disposable);
        return Unit.INSTANCE;
    }
}
