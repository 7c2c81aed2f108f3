/*
 * Holds search screen state in four MutableStateFlow fields, each exposed as a read-only StateFlow
 * view: the query text, the item list, a visibility flag and a busy flag. They start as an empty
 * query, an empty ArrayList, visible true and busy false.
 */
package app.dispatch3;

import androidx.lifecycle.ViewModel;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

import java.util.ArrayList;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.FlowKt;

public final class SearchViewModel extends ViewModel {
    public final MutableStateFlow queryState = StateFlowKt.MutableStateFlow("");
    public final kotlinx.coroutines.flow.StateFlow query = FlowKt.asStateFlow(queryState);

    public final MutableStateFlow itemsState = StateFlowKt.MutableStateFlow(new ArrayList());
    public final kotlinx.coroutines.flow.StateFlow items = FlowKt.asStateFlow(itemsState);

    public final MutableStateFlow visibleState = StateFlowKt.MutableStateFlow(Boolean.TRUE);
    public final kotlinx.coroutines.flow.StateFlow visible = FlowKt.asStateFlow(visibleState);

    public final MutableStateFlow busyState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    public final kotlinx.coroutines.flow.StateFlow busy = FlowKt.asStateFlow(busyState);
    /**
     * Not assigned in this class. When the view model is cleared, it is disposed if non-null,
     * before super.onCleared() runs.
     */
    public Disposable disposable;

    @Override
    public final void onCleared() {
        final Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
        }
        super.onCleared();
    }
}
