/*
 * View model for the process list screen that starts all its work in viewModelScope, so all of it
 * is cancelled along with the model. Forwarding a process, loading process tabs and loading sort
 * options are each handed to a coroutine helper. Only process loading keeps its Job, so a new
 * search replaces the previous one instead of both delivering results. Creation and clearing are
 * logged.
 */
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
        ForwardProcessCoroutineKt.launchForwardProcess(ViewModelKt.getViewModelScope(this), activity, process, callback);
    }

    /** The running collection of loadProcesses, cancelled when a new search starts. */
    private kotlinx.coroutines.Job processesJob;

    /** Feeds onLoaded with the process tabs matching searchText (all when null) while lifecycle is started. */
    public final void loadProcesses(android.content.Context context, androidx.lifecycle.Lifecycle lifecycle, String searchText, kotlin.jvm.functions.Function1<java.util.List<com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel>, kotlin.Unit> onLoaded) {
        // Cancelling the previous job, with a null cause, before starting means onLoaded is fed
        // only by the latest search text; on the first call no job exists yet.
        if (processesJob != null) {
            processesJob.cancel((java.util.concurrent.CancellationException) null);
        }
        processesJob = ProcessesLoaderKt.loadProcesses(ViewModelKt.getViewModelScope(this), context, lifecycle, searchText, onLoaded);
    }

    /** Loads the sort options of tab tabId and its selected sort type; onLoaded(selected, options) runs on Main. */
    public final void loadSortOptions(int tabId, androidx.fragment.app.FragmentActivity activity, kotlin.jvm.functions.Function2<Integer, java.util.List<app.filter.SortOption>, kotlin.Unit> onLoaded) {
        SortOptionsLoaderKt.loadSortOptions(ViewModelKt.getViewModelScope(this), tabId, activity, onLoaded);
    }

    /**
     * Runs when the view model is destroyed; viewModelScope, and with it processesJob, is
     * cancelled by the framework at this point.
     */
    public final void onCleared() {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessListViewModel", "onCleared"), "MY_BUSINESS", "viewmodel is cleared");
        super.onCleared();
    }
}
