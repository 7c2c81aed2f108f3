/*
 * Shows or hides the bottom bar's progress bar on the selected contacts screen for each emitted
 * loading flag. create unboxes the flag into a new instance, and invokeSuspend maps true to
 * visible and false to gone.
 */
package app.contact.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.contact.activity.ContactSelectedActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContactSelectedLoadingVisibilityUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The loading flag for one emission, set by create.
     */
    public boolean loading;
    public final ContactSelectedActivity activity;

    public ContactSelectedLoadingVisibilityUpdater(ContactSelectedActivity contactSelectedActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = contactSelectedActivity;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        ContactSelectedLoadingVisibilityUpdater contactSelectedLoadingVisibilityUpdater = new ContactSelectedLoadingVisibilityUpdater(this.activity, continuation);
        // Unboxing a null Boolean would throw NullPointerException before any view is touched.
        contactSelectedLoadingVisibilityUpdater.loading = ((Boolean) argument).booleanValue();
        return contactSelectedLoadingVisibilityUpdater;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        ((Boolean) argument).booleanValue();
        return ((ContactSelectedLoadingVisibilityUpdater) create((Boolean) argument, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        boolean isLoading = this.loading;
        int i = ContactSelectedActivity.DEFAULT_VALUE;
        ContactSelectedActivity contactSelectedActivity = this.activity;
        // True sets VISIBLE (0) and false sets GONE (8), so the hidden bar also takes up no layout
        // space.
        if (isLoading) {
            contactSelectedActivity.getBinding().bottomBar.progressBar.setVisibility(0);
        } else {
            contactSelectedActivity.getBinding().bottomBar.progressBar.setVisibility(8);
        }
        return Unit.INSTANCE;
    }
}
