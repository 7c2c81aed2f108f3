/*
 * Combines a can-start flag with an ongoing-video-stream flag, logs both, and yields true only
 * when starting is possible and no stream is ongoing. invoke unboxes the two values into a fresh
 * instance and returns invokeSuspend's Boolean directly. So, unlike the Unit-returning lambdas in
 * this package, the combined value is the output.
 */
package voip.viewmodel;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

import text.StringFormatter;

/**
 * Combines whether a start is possible with whether a video stream is ongoing.
 */
public final class CanStartFilter extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public CanStartFilter(int arity, Continuation completion) {
        super(arity, completion);
    }

    // whether starting is possible
    public boolean canStart;

    // whether a video stream is ongoing
    public boolean ongoingVideoStream;

    @Override
    public final Object invoke(Object obj1, Object obj2, Object obj3) {
        boolean ct = (Boolean) obj1;
        boolean b = (Boolean) obj2;
        Continuation c = (Continuation) obj3;
        CanStartFilter filterChannel = new CanStartFilter(3, c);
        filterChannel.canStart = ct;
        filterChannel.ongoingVideoStream = b;
        // Each emitted pair gets its own instance, so the fields are never shared between
        // combinations.
        return filterChannel.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);

        // For example, canStart=true with ongoingVideoStream=true yields false, and canStart=false
        // with no stream also yields false.
        boolean canStart = this.canStart;
        boolean ongoingVideoStream = this.ongoingVideoStream;
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoIPViewModel", "init"), "VOIP",
                StringFormatter.concat("canStart: ", canStart, ", ongoingVideoStream: ", ongoingVideoStream));

        // starting is possible only without an ongoing video stream
        return canStart && !ongoingVideoStream;

    }
}
