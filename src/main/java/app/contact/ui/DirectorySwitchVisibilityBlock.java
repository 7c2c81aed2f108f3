package app.contact.ui;

import android.view.View;
import android.util.Pair;

import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * The combine block of CallOutAvailabilityCollector (VoipSearchActivityKt): shows or hides the
 * My company / Directory switch from the call-out and cellular-call flags. Split out of the
 * R8-merged app.calls.SyncFlowBlock (its label 3, the one kind any file builds), body unchanged.
 */
public final class DirectorySwitchVisibilityBlock extends SuspendLambda implements kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
    public boolean flag1;
    public boolean flag2;
    public final VoipSearchActivityKt target;

    public DirectorySwitchVisibilityBlock(kotlin.coroutines.Continuation continuation, VoipSearchActivityKt target) {
        super(3, continuation);
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Both flags are unboxed, so a null argument throws NullPointerException.
        boolean state = (Boolean) obj;
        boolean isCellularCallAllowed = (Boolean) obj2;
        // Each call runs on a fresh instance holding its own two flags. The result is always unit.
        DirectorySwitchVisibilityBlock block = new DirectorySwitchVisibilityBlock((kotlin.coroutines.Continuation) obj3, target);
        block.flag1 = state;
        block.flag2 = isCellularCallAllowed;
        Unit unit = Unit.INSTANCE;
        block.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        boolean state4 = this.flag1;
        boolean isCellularCallAllowed = this.flag2;
        VoipSearchActivityKt voipSearchActivityKt = this.target;
        STWLoggerHelper.LOGGER.i(Pair.create("VoipSearchActivityKt", "setMyCompanyAndDirectorySwitchViewsVisibility"), "CONTACT", " isCallOutAllowed " + state4 + ", isCellularCallAllowed " + isCellularCallAllowed);
        // The switch is hidden (GONE, 8) only when both flags are false. Otherwise it is
        // shown (VISIBLE, 0) with options rebound and state refreshed. Position 0 is
        // selected either way.
        voipSearchActivityKt.getMBinding().contactsInclude.switchView.switchToTab(0);
        if (!state4 && !isCellularCallAllowed) {
            voipSearchActivityKt.getMBinding().contactsInclude.switchView.setVisibility(View.GONE);
        } else {
            voipSearchActivityKt.getMBinding().contactsInclude.switchView.setVisibility(View.VISIBLE);
            voipSearchActivityKt.getMBinding().contactsInclude.switchView.listeners();
            voipSearchActivityKt.getMBinding().contactsInclude.switchView.refreshViews();
        }
        return Unit.INSTANCE;
    }
}
