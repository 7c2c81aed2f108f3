/*
 * Function1 used where an API reports a Disposable for the view model to keep. The object is cast,
 * registered with addDisposable, and Unit is returned.
 */
package app.ixnotro;

import kotlin.Unit;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import kotlin.jvm.functions.Function1;

/**
 * Whatever the classId, the Disposable is added to IxnoTroViewModel, so it is released along
 * with that ViewModel. The ids only separate call sites.
 */
public final class ViewModelDisposableAdder implements Function1<Object, Unit> {
    /**
     * Ids 0 to 6 have their own case, and all other ids, including negative ones, reach default.
     * Every path does the same work.
     */
    public final int classId;
    public final IxnoTroViewModel viewModel;

    public ViewModelDisposableAdder(IxnoTroViewModel ixnoTroViewModel, int i) {
        this.classId = i;
        this.viewModel = ixnoTroViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(Object obj) {
        // The argument must be a Disposable; anything else throws ClassCastException before the
        // switch, while null passes the cast unchanged.
        Disposable it = (Disposable) obj;
        switch (this.classId) {
            case 0:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
            case 1:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
            case 2:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
            case 3:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
            case 4:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
            case 5:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
            case 6:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
            default:
                this.viewModel.addDisposable(it);
                return Unit.INSTANCE;
        }
    }
}
