/*
 * Receives Boolean values from a flow and writes each into the fourth flag of
 * SettingValviRoViewModel's state. Before writing, it logs that value together with
 * ValviRoSettings2.isEnabled(). The write uses a compareAndSet loop, so the other three flags set
 * concurrently elsewhere in that view model are preserved.
 */
package app.ixnotro;

import android.util.Pair;

import app.channel.ValviRoSettings2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ValviRoFeaturesCollector implements FlowCollector {

    public final SettingValviRoViewModel viewModel;

    public ValviRoFeaturesCollector(SettingValviRoViewModel settingValviRoViewModel) {
        viewModel = settingValviRoViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // Auto-unboxing throws NullPointerException on a null emission, so neither the log line
        // nor the write happens.
        final boolean booleanValue = (Boolean) obj;
        STWLoggerHelper.LOGGER.d(Pair.create("SettingValviRoViewModel", "getValviRoFeatures"), "LONE_WORKER", StringFormatter.concat("isAccessToValviRoBlocked = ", booleanValue, " & isValviRoEnable = ", ValviRoSettings2.isEnabled()));
        MutableStateFlow mutableStateFlow = viewModel.state;
        while (true) {
            Object value = mutableStateFlow.getValue();
            // 7 is binary 0111, so under Kotlin's copy$default rule bits 0 to 2 keep the current
            // first three fields and only the fourth takes booleanValue. The false placeholders
            // for the kept fields are never used.
            if (mutableStateFlow.compareAndSet(value, SettingsValviRoUIState.copy$default((SettingsValviRoUIState) value, false, false, false, booleanValue, 7)))
                return Unit.INSTANCE;
        }
    }
}
