/*
 * Suspend lambda that loads one past version of a process into its ProcessStackImpl. It reads that
 * version's data as JSON from ProcessManager by version number and process UUID. If no data is
 * found, it returns an ApiResult.Error with code 7 and leaves the stack as it was. Otherwise it
 * puts the stack and its form into display mode 2 and fills the form with the JSON. It then
 * returns an ApiResult.Success carrying the ProcessHistoryVersion for the same version.
 */
package app.business.process;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import app.mybusiness.process.ProcessManager;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class VersionFetchTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final int $version;
    public final ProcessStackImpl processStack;

    /**
     * The version comes first among the arguments here; create passes values back in this same
     * order.
     */
    public VersionFetchTask(int i, ProcessStackImpl processStackImpl, Context context, Continuation continuation) {
        super(2, continuation);
        this.processStack = processStackImpl;
        this.$version = i;
        this.$context = context;
    }

    @Override // dm.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        VersionFetchTask versionFetchTask = new VersionFetchTask(this.$version, this.processStack, this.$context, continuation);
        return versionFetchTask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((VersionFetchTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // dm.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ProcessManager ins = ProcessManager.INS;
        ProcessStackImpl processStackImpl = this.processStack;
        String processUUID = processStackImpl.getProcessUUID();
        // getClass only forces a null check on the singleton; the lookups below are static calls.
        ins.getClass();
        int i = this.$version;
        JSONObject processDataJsonByVersion = ProcessManager.getProcessDataJsonByVersion(i, processUUID);
        // Checking before any state change means a version with no data never leaves the stack
        // half switched.
        if (processDataJsonByVersion == null) {
            return new ApiResult.Error(new MyBusinessError(7, "Cannot retrieve process data for the requested version", null, null));
        }
        // The stack's display mode is set first, then the form's, and the form call also receives
        // the requested version number.
        processStackImpl.setDisplayMode(2);
        processStackImpl.getProcessForm().changeDisplayMode$swcore__uncertifiedRelease(2, i);
        // The form is filled only after its display mode has changed.
        processStackImpl.getProcessForm().fillData$swcore__uncertifiedRelease(processDataJsonByVersion);
        // The history entry is fetched after the form is filled and is wrapped as the success
        // value.
        ProcessHistoryVersion processHistoryVersion = ProcessManager.getProcessHistoryVersion(this.$context, i, processStackImpl.getProcessUUID());
        return new ApiResult.Success(processHistoryVersion);
    }
}
