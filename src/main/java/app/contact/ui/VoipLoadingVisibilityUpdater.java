/*
 * Drives the search screen's progress bar from each emitted loading flag. While loading it shows
 * the progress bar and hides the empty state view. When loading ends it only hides the progress
 * bar.
 */
package app.contact.ui;

import android.view.View;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class VoipLoadingVisibilityUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The loading flag for one emission, unboxed by create.
     */
    public boolean loading;
    public final VoipSearchActivityKt activity;

    public VoipLoadingVisibilityUpdater(VoipSearchActivityKt voipSearchActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = voipSearchActivityKt;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        VoipLoadingVisibilityUpdater updater = new VoipLoadingVisibilityUpdater(this.activity, continuation);
        // A null Boolean would throw NullPointerException while unboxing.
        updater.loading = ((Boolean) argument).booleanValue();
        return updater;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        ((Boolean) argument).booleanValue();
        return ((VoipLoadingVisibilityUpdater) create((Boolean) argument, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        boolean isLoading = this.loading;
        VoipSearchActivityKt voipSearchActivityKt = this.activity;
        // True shows progress and hides the empty state, so the two are never visible together
        // through this path. False hides only the progress bar and leaves the empty state's
        // visibility to other handlers, such as the contact refresh.
        if (isLoading) {
            voipSearchActivityKt.getMBinding().contactsInclude.progressBar.setVisibility(View.VISIBLE);
            voipSearchActivityKt.getMBinding().contactsInclude.emptyStateView.setVisibility(View.GONE);
        } else {
            voipSearchActivityKt.getMBinding().contactsInclude.progressBar.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }
}
