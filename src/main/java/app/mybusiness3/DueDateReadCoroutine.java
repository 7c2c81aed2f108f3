/*
 * Handles a MyBusinessProcessDueDateRead event as a coroutine body. It looks up the event's
 * process and, if a due-date notice for it was shown, removes that process's notifications. invoke
 * builds a fresh copy bound to the given scope and continuation, then runs the body. Context and
 * event are captured at construction and copied into every new instance by create.
 */
package app.mybusiness3;

import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import app.category.RoomCoroutineHelper;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessDueDateRead;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

import notification.ProcessNotification;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class DueDateReadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final /* synthetic */ Context $context;
    public final /* synthetic */ STWEvent $event;

    public DueDateReadCoroutine(Context context, STWEvent sTWEvent, Continuation continuation) {
        super(2, continuation);
        this.$context = context;
        this.$event = sTWEvent;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The result of invokeSuspend is dropped and Unit returned; the body below returns Unit on
        // every path, so nothing is lost.
        DueDateReadCoroutine dueDateReadCoroutine = (DueDateReadCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        dueDateReadCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DueDateReadCoroutine(this.$context, this.$event, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows before any lookup if the resumed value is a failure result.
        ResultKt.throwOnFailure(obj);
        // The captured event must be a MyBusinessProcessDueDateRead; any other event type fails
        // this cast.
        MyBusinessProcessDueDateRead myBusinessProcessDueDateRead = (MyBusinessProcessDueDateRead) this.$event;
        STWProcess processByUUID = STWProcessApi.INSTANCE.getProcessByUUID(this.$context, myBusinessProcessDueDateRead.getProcessUUID());
        if (processByUUID != null) {
            boolean dueDateWillExpireNotified = processByUUID.getDueDateWillExpireNotified();
            // Either flag is enough. With dueDateNotified false and dueDateWillExpireNotified
            // true, notifications are removed; with both false, or no process found, nothing
            // changes.
            if (processByUUID.getDueDateNotified() || dueDateWillExpireNotified) {
                ArrayList arrayList = ProcessNotification.processes;
                RoomCoroutineHelper.removeProcessNotifications(myBusinessProcessDueDateRead.getProcessUUID());
            }
        }
        return Unit.INSTANCE;
    }
}
