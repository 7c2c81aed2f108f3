/*
 * Handles a MyBusinessProcessRead event as a coroutine body. It looks up the event's process and,
 * when one exists, removes its process notifications. invoke creates a fresh instance for the
 * given scope and continuation and runs it at once, and create copies the captured context and
 * event. Unlike the due-date handler, no notification flags are checked.
 */
package app.mybusiness3;

import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import app.category.RoomCoroutineHelper;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessRead;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

import notification.ProcessNotification;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ProcessReadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final /* synthetic */ Context $context;
    public final /* synthetic */ STWEvent $event;

    public ProcessReadCoroutine(Context context, STWEvent sTWEvent, Continuation continuation) {
        super(2, continuation);
        this.$context = context;
        this.$event = sTWEvent;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ProcessReadCoroutine processReadCoroutine = (ProcessReadCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The return value of invokeSuspend is ignored; it is Unit on every path of the body
        // below.
        processReadCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ProcessReadCoroutine(this.$context, this.$event, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // A different event type fails this cast with a ClassCastException.
        STWProcess processByUUID = STWProcessApi.INSTANCE.getProcessByUUID(this.$context, ((MyBusinessProcessRead) this.$event).getProcessUUID());
        if (processByUUID != null) {
            ArrayList arrayList = ProcessNotification.processes;
            // Uses the UUID read back from the found process, so nothing is removed when the
            // lookup returns null.
            RoomCoroutineHelper.removeProcessNotifications(processByUUID.getProcessUUID());
        }
        return Unit.INSTANCE;
    }
}
