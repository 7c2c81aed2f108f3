package app.process3;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import java.util.List;

public final class ProcessListCollector implements Fn.k_2 {

    public final lm.b_2 callback;

    public ProcessListCollector(lm.b_2 callback) {
        this.callback = callback;
    }

    /**
     * Logs the list size, null when the list is null, then hands the list to the callback on the
     * dispatcher given to the call below.
     */
    public final Object emit(Object obj, bm.d_2 continuation) {
        Integer num;
        List list = (List) obj;
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("ProcessListViewModel", "getAllProcesses");
        if (list != null) {
            num = new Integer(list.size());
        } else {
            num = null;
        }
        com.horcrux.svg.g0_2.u("all Process List, size = ", num, logger, pair, "MY_BUSINESS");
        Jn.e_2 defaultDispatcher = Cn.N.a;
        Object result = Cn.E_2.F(Hn.n_2.a, new ProcessesSubmitter(this.callback, list, null), continuation);
        // When the submit completes without suspending, Unit is returned in place of its result.
        if (result != cm.a_2.COROUTINE_SUSPENDED) {
            return Xl.m_2.a;
        }
        return result;
    }
}
