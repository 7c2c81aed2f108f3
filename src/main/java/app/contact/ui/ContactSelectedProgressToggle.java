/*
 * Reacts to each emitted visibility flag by filtering the activity's contact list and then showing
 * or hiding the bottom bar's animation view. The filtering call always comes first and receives
 * the same flag. On false the animation is reset and hidden. On true it is reset, shown, and then
 * played and stopped.
 */
package app.contact.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.contact.activity.ContactSelectedActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContactSelectedProgressToggle extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The flag for one emission, copied in by create and read once by invokeSuspend.
     */
    public boolean visible;
    public final ContactSelectedActivity activity;

    public ContactSelectedProgressToggle(ContactSelectedActivity contactSelectedActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = contactSelectedActivity;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        ContactSelectedProgressToggle contactSelectedProgressToggle = new ContactSelectedProgressToggle(this.activity, continuation);
        contactSelectedProgressToggle.visible = ((Boolean) argument).booleanValue();
        return contactSelectedProgressToggle;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        ((Boolean) argument).booleanValue();
        return ((ContactSelectedProgressToggle) create((Boolean) argument, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        boolean isVisible = this.visible;
        ContactSelectedActivity contactSelectedActivity = this.activity;
        // Runs for both true and false, before any animation change.
        contactSelectedActivity.filterContactList(isVisible);
        // Frame 0 is set before hiding, so the next time the view is shown it starts from the
        // first frame.
        if (!isVisible) {
            contactSelectedActivity.getBinding().bottomBar.animationView.setFrame(0);
            contactSelectedActivity.getBinding().bottomBar.animationView.setVisibility(8);
        } else {
            // The view is reset to frame 0 and made visible, and then play and stop are called
            // back to back within this same call.
            contactSelectedActivity.getBinding().bottomBar.animationView.setFrame(0);
            contactSelectedActivity.getBinding().bottomBar.animationView.setVisibility(0);
            contactSelectedActivity.getBinding().bottomBar.animationView.play();
            contactSelectedActivity.getBinding().bottomBar.animationView.stop();
        }
        return Unit.INSTANCE;
    }
}
