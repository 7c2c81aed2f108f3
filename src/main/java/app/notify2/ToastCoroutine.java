/*
 * Body of a coroutine launched as a two-argument function. invoke casts its first argument to
 * CoroutineScope, makes a fresh copy through create, runs that copy's body at once and returns
 * Unit.
 */
package app.notify2;

import kotlin.Unit;
import app.util.CallAudioPlayer;
import kotlin.ResultKt;
import com.dormeren.smartms.MainApplication;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Coroutine body that plays a ringtone only when the silenced flag is set; it never suspends and
 * always finishes with Unit.
 */
public final class ToastCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Copied into every new instance by create, so each run sees the value given at construction.
     */
    public final boolean $manualSilenced;

    public ToastCoroutine(boolean z, Continuation continuation) {
        super(2, continuation);
        this.$manualSilenced = z;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ToastCoroutine(this.$manualSilenced, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ToastCoroutine toastCoroutine = (ToastCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        toastCoroutine.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result would be rethrown here before playback; invoke always passes Unit.
        ResultKt.throwOnFailure(obj);
        boolean z = this.$manualSilenced;
        if (z) {
            MainApplication.getContext();
            // All arguments are fixed, so every run starts the same ringtone through the shared
            // CallAudioPlayer instance.
            CallAudioPlayer.getInstance().startMediaPlayerRingtone(2131951618, 0, 1, false, true);
        }
        return Unit.INSTANCE;
    }
}
