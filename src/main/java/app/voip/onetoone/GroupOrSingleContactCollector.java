package app.voip.onetoone;

import Fn.K0_2;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;

/**
 * Flow collector that pushes a group or single contact into the repository; variant 0 expects
 * STWGroup and any other value expects STWSingleContact.
 */
public final class GroupOrSingleContactCollector implements Fn.k_2 {
    public final int variant;
    public final GroupCallRepositoryImp repository;

    public GroupOrSingleContactCollector(GroupCallRepositoryImp repository, int variant) {
        this.variant = variant;
        this.repository = repository;
    }

    @Override
    public final Object emit(Object obj, bm.d_2 continuation) {
        switch (this.variant) {
            case 0: {
                STWGroup group = (STWGroup) obj;
                // Null values are ignored, so the flow keeps its previous called party rather than
                // being cleared.
                if (group != null) {
                    K0_2 flow = this.repository.calledPartyFlow;
                    flow.j(null, group);
                }
                return Xl.m_2.a;
            }
            default: {
                STWSingleContact sTWSingleContact = (STWSingleContact) obj;
                // Null contacts are skipped, so callInfoFlow keeps its previous contact.
                if (sTWSingleContact != null) {
                    K0_2 flow = this.repository.callInfoFlow;
                    flow.j(null, sTWSingleContact);
                }
                return Xl.m_2.a;
            }
        }
    }
}
