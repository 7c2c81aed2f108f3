package app.contact.ui;

import app.lazy.UnitValue;
import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.contact.activity.ContactSelectedActivity;
import internal.SuspendLambda;
import functions.Function2;

/**
 * Coroutine body that shows the bottom-bar progress bar while loading and hides it otherwise.
 */
public final class ContactSelectedLoadingVisibilityUpdater extends SuspendLambda implements Function2 {
    public boolean loading;
    public final ContactSelectedActivity activity;

    public ContactSelectedLoadingVisibilityUpdater(ContactSelectedActivity contactSelectedActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = contactSelectedActivity;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        ContactSelectedLoadingVisibilityUpdater contactSelectedLoadingVisibilityUpdater = new ContactSelectedLoadingVisibilityUpdater(this.activity, continuation);
        contactSelectedLoadingVisibilityUpdater.loading = ((Boolean) argument).booleanValue();
        return contactSelectedLoadingVisibilityUpdater;
    }

    @Override // functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        ((Boolean) argument).booleanValue();
        return ((ContactSelectedLoadingVisibilityUpdater) create((Boolean) argument, (Continuation) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(result);
        boolean isLoading = this.loading;
        int i = ContactSelectedActivity.DEFAULT_VALUE;
        ContactSelectedActivity contactSelectedActivity = this.activity;
        // Values 0 and 8 are View.VISIBLE and View.GONE; the empty view is not touched here.
        if (isLoading) {
            contactSelectedActivity.getBinding().bottomBar.progressBar.setVisibility(0);
        } else {
            contactSelectedActivity.getBinding().bottomBar.progressBar.setVisibility(8);
        }
        return UnitValue.INSTANCE;
    }
}
