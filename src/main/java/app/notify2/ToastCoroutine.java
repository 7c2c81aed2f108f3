package app.notify2;

import app.lazy.UnitValue;
import app.util.CallAudioPlayer;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.MainApplication;
import continuation.Continuation;
import coroutines.CoroutineScope;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import suspending.SuspendLambda;

/**
 * Coroutine body that plays a ringtone only when the silenced flag is set; it never suspends and
 * always finishes with UnitValue.
 */
public final class ToastCoroutine extends SuspendLambda implements Function2 {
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
        UnitValue unitValue = UnitValue.INSTANCE;
        toastCoroutine.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure result passed in on resumption before doing any work.
        o0_2.A(obj);
        boolean z = this.$manualSilenced;
        if (z) {
            MainApplication.getContext();
            // The resource id and trailing arguments are passed through as they stand; with the
            // flag false nothing plays.
            CallAudioPlayer.getInstance().startMediaPlayerRingtone(2131951618, 0, 1, false, true);
        }
        return UnitValue.INSTANCE;
    }
}
