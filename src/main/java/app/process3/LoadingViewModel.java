/*
 * Exposes one MutableStateFlow, isLoading, starting at Boolean.FALSE; it adds no methods.
 */
package app.process3;

import com.dormeren.smartms.ui.viewmodel.BaseViewModel;
import kotlinx.coroutines.flow.StateFlowKt;

public final class LoadingViewModel extends BaseViewModel {
    public final kotlinx.coroutines.flow.MutableStateFlow isLoading = StateFlowKt.MutableStateFlow(Boolean.FALSE);
}
