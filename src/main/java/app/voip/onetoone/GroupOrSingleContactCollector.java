/*
 * A flow collector with two modes chosen by variant. Mode 0 writes non-null STWGroup values into
 * the repository's calledPartyFlow; any other variant writes non-null STWSingleContact values into
 * callInfoFlow. Both modes drop nulls, so the target flow keeps its last value, and emit returns
 * Unit without suspending.
 */
package app.voip.onetoone;

import kotlin.Unit;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class GroupOrSingleContactCollector implements kotlinx.coroutines.flow.FlowCollector {
    /**
     * Fixed per instance. It sets both the expected value type and the target flow, so an emission
     * of the other type fails the cast.
     */
    public final int variant;
    public final GroupCallRepositoryImp repository;

    public GroupOrSingleContactCollector(GroupCallRepositoryImp repository, int variant) {
        this.variant = variant;
        this.repository = repository;
    }

    @Override
    public final Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (this.variant) {
            case 0: {
                STWGroup group = (STWGroup) obj;
                if (group != null) {
                    MutableStateFlow flow = this.repository.calledPartyFlow;
                    flow.setValue(group);
                }
                return Unit.INSTANCE;
            }
            default: {
                STWSingleContact sTWSingleContact = (STWSingleContact) obj;
                if (sTWSingleContact != null) {
                    MutableStateFlow flow = this.repository.callInfoFlow;
                    flow.setValue(sTWSingleContact);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
