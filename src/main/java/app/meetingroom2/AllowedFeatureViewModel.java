/*
 * ViewModel exposing a StateFlow for the meeting-room allowed-feature key. It is collected in
 * viewModelScope, so it ends when the model is cleared, and DispatchLambda(this, 15) is the
 * function argument handed to the API.
 */
package app.meetingroom2;

import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.flow.StateFlow;

import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.voip.viewmodel.DispatchLambda;

import voip.viewmodel.DisposableViewModel;

public final class AllowedFeatureViewModel extends DisposableViewModel {
    public final StateFlow allowedFeatureFlow = STWCallApi.INSTANCE.getAllowedFeaturesAsFlow("voip.feature.meeting.room.allowed", ViewModelKt.getViewModelScope(AllowedFeatureViewModel.this), (kotlin.jvm.functions.Function1) new DispatchLambda(this, 15));
}
