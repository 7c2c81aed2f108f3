/*
 * Flow collector that logs each emitted group's display name and stores the whole group in the
 * view model's prearrangedGroup flow. That flow is one of the two inputs the view model combines
 * into combinedContactState.
 */
package app.voip.coroutines;

import android.util.Pair;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;

import logging.LogHelper;

public final class PrearrangedGroupCollector implements FlowCollector {
    public final WaitingVoipSessionViewModel viewModel;

    public PrearrangedGroupCollector(WaitingVoipSessionViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        STWGroup group = (STWGroup) value;
        LogHelper.logValue("PrearrangedGroup is ", group != null ? group.getDisplayName() : null, STWLoggerHelper.LOGGER, Pair.create("WaitingVoipSessionViewModel", "getPrearrangedGroupFromThread"), "VOIP");
        // Null groups are stored too, so a null emission resets this input of the combined contact
        // state.
        viewModel.prearrangedGroup.setValue(group);
        return Unit.INSTANCE;
    }
}
