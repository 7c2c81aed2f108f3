/*
 * A flow collector that logs each non-null STWGroup it receives and pushes it into the
 * repository's calledPartyFlow. Null values are skipped, so the flow keeps its previous party.
 * emit never suspends and returns Unit.
 */
package app.voip.onetoone;

import kotlin.Unit;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class GroupCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final GroupCallRepositoryImp repository;

    public GroupCollector(GroupCallRepositoryImp repository) {
        this.repository = repository;
    }

    @Override
    public final Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        // The cast requires each emitted value to be an STWGroup or null.
        STWGroup sTWGroup = (STWGroup) obj;
        if (sTWGroup != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("GroupCallRepositoryImp", "computeCalledPartyFromRecipient"), "VOIP",
                    "group = " + sTWGroup);
            MutableStateFlow flow = this.repository.calledPartyFlow;
            flow.setValue(sTWGroup);
        }
        return Unit.INSTANCE;
    }
}
