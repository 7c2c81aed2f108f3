package app.process3;

import android.util.Pair;

import app.dispatch3.OpenIdViewModel;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;

public final class ProcessListViewModel extends OpenIdViewModel {
    public Cn.y0_2 repository;

    public ProcessListViewModel() {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessListViewModel", "init"), "MY_BUSINESS", "viewmodel is initialized");
    }

    public final void forwardProcess(androidx.fragment.app.N activity, STWProcess process, STWForwardProcessCallback callback) {
        // The forward runs in the view model's scope, so clearing the view model cancels a forward
        // still in progress.
        Cn.E_2.u(androidx.lifecycle.v0_2.n(this), null, null, new ForwardProcessCoroutine(activity, process, callback, null), 3);
    }

    public final void onCleared() {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessListViewModel", "onCleared"), "MY_BUSINESS", "viewmodel is cleared");
        // Logged before the superclass clears, so the entry appears even if the superclass throws.
        super.onCleared();
    }
}
