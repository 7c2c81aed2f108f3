/*
 * Logs each received geolocation-modification flag under the SETTINGS category, then writes it
 * into HomeViewModel.contactsState and keeps every other field.
 */
package app.ixnotro;

import logging.LogHelper;
import android.util.Pair;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.Continuation;
import text.StringFormatter;

public final class GeolocationStatusCollector implements FlowCollector {
    public final HomeViewModel viewModel;

    public GeolocationStatusCollector(HomeViewModel homeViewModel) {
        this.viewModel = homeViewModel;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        // A null or non-Boolean value throws here, before anything is logged or written.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        LogHelper.logValue("isGeolocationStatusModificationAllowed = ", booleanValue, STWLoggerHelper.LOGGER,
                Pair.create("SettingOptionsViewModel", "GEOLOCATION_STATUS_MODIFICATION_ALLOWED"), "SETTINGS");
        MutableStateFlow mutableStateFlow = this.viewModel.contactsState;
        // Retries compareAndSet until no other writer has changed contactsState between the read
        // and the write.
        while (true) {
            Object value = mutableStateFlow.getValue();
            // Mask 260095 is 262143 (bits 0 to 17) minus 2048, so only bit 11 is clear. That bit
            // matches the twelfth argument, the one carrying booleanValue.
            if (mutableStateFlow.compareAndSet(value, SettingOptionsUiState.copy$default((SettingOptionsUiState) value, false, false, false, false, false, false, false, false, false, false, false, booleanValue, false, false, false, false, false, false, 260095))) {
                return Unit.INSTANCE;
            }
        }
    }
}
