package app.voip.onetoone;

import Fn.K0_2;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;

/**
 * Collector that logs each non-null group and publishes it as the called party.
 */
public final class GroupCollector implements Fn.k_2 {
    public final GroupCallRepositoryImp repository;

    public GroupCollector(GroupCallRepositoryImp repository) {
        this.repository = repository;
    }

    @Override
    public final Object emit(Object obj, bm.d_2 continuation) {
        STWGroup sTWGroup = (STWGroup) obj;
        // A null group leaves calledPartyFlow unchanged and logs nothing.
        if (sTWGroup != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("GroupCallRepositoryImp", "computeCalledPartyFromRecipient"), "VOIP",
                    "group = " + sTWGroup);
            K0_2 flow = this.repository.calledPartyFlow;
            flow.j(null, sTWGroup);
        }
        return Xl.m_2.a;
    }
}
