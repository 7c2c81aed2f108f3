package app.process3;

import android.util.Pair;

import app.dispatch3.OpenIdViewModel;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.ViewModelKt;

public final class ProcessListViewModel extends OpenIdViewModel {

    public ProcessListViewModel() {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessListViewModel", "init"), "MY_BUSINESS", "viewmodel is initialized");
    }

    public final void forwardProcess(androidx.fragment.app.FragmentActivity activity, STWProcess process, STWForwardProcessCallback callback) {
        // The forward runs in the view model's scope, so clearing the view model cancels a forward
        // still in progress.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ForwardProcessCoroutine(activity, process, callback, null));
    }

    public final void onCleared() {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessListViewModel", "onCleared"), "MY_BUSINESS", "viewmodel is cleared");
        // Logged before the superclass clears, so the entry appears even if the superclass throws.
        super.onCleared();
    }
}
