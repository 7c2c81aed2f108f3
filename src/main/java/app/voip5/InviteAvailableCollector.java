package app.voip5;

import android.util.Pair;

import callview.InviteAvailableListener;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.horcrux.svg.g0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Per-value handler for the invite-availability flag: logs it, then passes it on to the view.
 */
public final class InviteAvailableCollector extends dm.i_2 implements lm.c_2 {
    public boolean value;
    public final BaseGroupVoIPActivity owner;

    public InviteAvailableCollector(BaseGroupVoIPActivity baseGroupVoIPActivity, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = baseGroupVoIPActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        // A null boolean fails on unboxing here, before anything is logged.
        return ((InviteAvailableCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        InviteAvailableCollector inviteAvailableCollector = new InviteAvailableCollector(this.owner, continuation);
        inviteAvailableCollector.value = ((Boolean) obj).booleanValue();
        return inviteAvailableCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a carried failure first, so neither the log nor the view call runs on error.
        o0_2.A(obj);
        boolean z = this.value;
        // Logged before the view call so the value is on record even if the view call throws.
        g0_2.x("isInviteAvailable: $", z, STWLoggerHelper.LOGGER, Pair.create("BaseGroupVoIPActivity", "initEvent"), "VOIP");
        ((InviteAvailableListener) this.owner.getBaseVoipView()).onInviteAvailableChanged(z);
        return Xl.m_2.a;
    }
}
