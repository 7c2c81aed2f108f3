/*
 * Collects process lists from a flow. Each emitted list is logged by size, then handed to the
 * callback on the Main dispatcher through a ProcessesSubmitter run with withContext. emit returns
 * Unit when that finishes directly and the suspension marker otherwise, so the flow resumes after
 * delivery.
 */
package app.process3;

import logging.LogHelper;
import text.StringFormatter;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import java.util.List;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlin.Unit;

public final class ProcessListCollector implements kotlinx.coroutines.flow.FlowCollector {

    public final kotlin.jvm.functions.Function1 callback;

    public ProcessListCollector(kotlin.jvm.functions.Function1 callback) {
        this.callback = callback;
    }

    public final Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        Integer num;
        List list = (List) obj;
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("ProcessListViewModel", "getAllProcesses");
        // A null list logs a null size and is still passed on to the callback.
        if (list != null) {
            num = new Integer(list.size());
        } else {
            num = null;
        }
        LogHelper.logValue("all Process List, size = ", num, logger, pair, "MY_BUSINESS");
        kotlinx.coroutines.CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        Object result = BuildersKt.withContext(Dispatchers.getMain(), new ProcessesSubmitter(this.callback, list, null), continuation);
        // Passing COROUTINE_SUSPENDED back lets the caller suspend until the delivery on the Main
        // dispatcher completes.
        if (result != kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return Unit.INSTANCE;
        }
        return result;
    }
}
