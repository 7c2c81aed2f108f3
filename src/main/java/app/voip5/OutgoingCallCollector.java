/*
 * Coroutine step that logs whether there is another outgoing call and tells the activity's view.
 * invoke unboxes the emitted Boolean, create stores it in a new instance tied to the same owner,
 * and invokeSuspend logs it and passes it to onExistOtherOngoingCallChanges.
 */
package app.voip5;

import logging.LogHelper;
import android.util.Pair;

import calling.ui.AmbientInflateContract;
import kotlin.ResultKt;
import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.Unit;

public final class OutgoingCallCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Primitive copy of the flag; a null Boolean would throw while unboxing.
     */
    public boolean value;
    public final BaseVoipActivity owner;

    public OutgoingCallCollector(BaseVoipActivity baseVoipActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        return ((OutgoingCallCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        OutgoingCallCollector outgoingCallCollector = new OutgoingCallCollector(this.owner, continuation);
        outgoingCallCollector.value = ((Boolean) obj).booleanValue();
        return outgoingCallCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stops with the stored exception if the result is a failure, so nothing is logged.
        ResultKt.throwOnFailure(obj);
        boolean z = this.value;
        LogHelper.logValue("isThereOtherOutgoingCall: ", z, STWLoggerHelper.LOGGER, Pair.create("BaseVoipActivity", "initView"), "VOIP");
        ((AmbientInflateContract) this.owner.getBaseVoipView()).onExistOtherOngoingCallChanges(z);
        return Unit.INSTANCE;
    }
}
