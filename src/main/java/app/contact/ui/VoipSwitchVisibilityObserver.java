/*
 * Reacts to each public visibility value on a VoIP search screen and configures the tab switcher
 * from that flag alone. invoke creates a new instance holding the Boolean and runs invokeSuspend
 * synchronously. invokeSuspend stores the flag on the activity and logs it. It then either hides
 * the switcher on tab 0 or shows it with the right tab visible and the center tab hidden.
 */
package app.contact.ui;

import android.view.View;
import android.util.Pair;

import kotlin.Unit;
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

public final class VoipSwitchVisibilityObserver extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean isPublicVisibilityAllowed;
    public final VoipSearchActivityKt activity;

    public VoipSwitchVisibilityObserver(VoipSearchActivityKt voipSearchActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = voipSearchActivityKt;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        VoipSwitchVisibilityObserver voipSwitchVisibilityObserver = new VoipSwitchVisibilityObserver(this.activity, continuation);
        // Unboxing throws NullPointerException if a null Boolean is passed.
        voipSwitchVisibilityObserver.isPublicVisibilityAllowed = (Boolean) obj;
        return voipSwitchVisibilityObserver;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        Boolean bool = (Boolean) obj;
        VoipSwitchVisibilityObserver voipSwitchVisibilityObserver = (VoipSwitchVisibilityObserver) create(bool, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        voipSwitchVisibilityObserver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean allowed = this.isPublicVisibilityAllowed;
        BaseSelectContactActivity activity = this.activity;
        // The flag is stored before the view changes, so the activity's copy already matches what
        // the switcher is about to show.
        activity.setPublicVisibilityAllowed(allowed);
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("VoipSearchActivityKt", "setMyCompanyAndMyContactSwitchViewsVisibility"), "CONTACT",
                text.StringFormatter.format(allowed, " isPublicVisibilityAllowed: ", " "));
        // For false, the switcher goes back to tab 0 and is set GONE; neither tab is shown or
        // hidden, so each keeps its earlier state.
        if (!allowed) {
            activity.getMBinding().contactsInclude.switchView.switchToTab(0);
            activity.getMBinding().contactsInclude.switchView.setVisibility(View.GONE);
        } else {
            // For true, tab 0 is selected before the switcher becomes visible; the right tab is
            // then shown and the center tab hidden.
            activity.getMBinding().contactsInclude.switchView.switchToTab(0);
            activity.getMBinding().contactsInclude.switchView.setVisibility(View.VISIBLE);
            activity.getMBinding().contactsInclude.switchView.showRightTab();
            activity.getMBinding().contactsInclude.switchView.hideCenterTab();
        }
        return Unit.INSTANCE;
    }
}
