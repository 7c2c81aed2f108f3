package app.voip2;

import android.content.Context;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoIPFeatureChanges;

import app.media.FileUtils;
import app.storage2.AppStorage;
import app.di.PreferenceStore;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.util.ArrayList;

/**
 * Coroutine body of CallManager.setLiveReplayEnabled(false): deletes the recorded bursts, then reads
 * the saved live replay setting and publishes it as a feature change event. It never suspends and
 * finishes in one step.
 */
public final class LiveReplayFeatureLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public LiveReplayFeatureLoader(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    /**
     * A fresh instance is made per launch, carrying over only the context.
     */
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new LiveReplayFeatureLoader(this.context, continuation);
    }

    public final Object invoke(Object obj, Object obj2) {
        return ((LiveReplayFeatureLoader) create((CoroutineScope) obj,
                (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if the incoming result is one, before any work starts.
        ResultKt.throwOnFailure(obj);
        File recordingDir = new File(AppStorage.getInstantReplayRecordingDir());
        // The recorded bursts are deleted; nothing is excluded.
        FileUtils.deleteRecursively(recordingDir, new ArrayList());
        Context context = this.context;
        // If the key has never been stored, the value defaults to false, so live replay counts as
        // disabled.
        boolean liveReplayEnabled = PreferenceStore.getPreferences(context).getBoolean("LiveReplayEnabled", false);
        CallManager.INSTANCE.dispatchEvent(new VoIPFeatureChanges.LiveReplayFeatureEnabledChanges(liveReplayEnabled));
        return Unit.INSTANCE;
    }
}
