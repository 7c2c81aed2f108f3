package app.contacts5;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;

import Cn.B_2;
import Xl.m_2;
import bm.d_2;
import cm.a_2;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import app.contact.ui.InviteExternalUserCallback;
import dm.i_2;
import lm.b_2;
import lm.c_2;

// Suspend lambda that notifies the InviteExternalUserCallback, if any, with the ApiResult
public final class ApiResultNotifyContinuation extends i_2 implements c_2 {
    public final b_2 action;
    public final ApiResult result;

    public ApiResultNotifyContinuation(InviteExternalUserCallback inviteExternalUserCallback, ApiResult apiResult, d_2 continuation) {
        super(2, continuation);
        this.action = inviteExternalUserCallback;
        this.result = apiResult;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        // A null callback is allowed; the result is then dropped without error.
        b_2 invite = this.action;
        if (invite != null) {
            invite.invoke(this.result);
        }
        return m_2.a;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        // The scope argument is ignored; the callback and result are reused.
        ApiResult apiResult = this.result;
        return new ApiResultNotifyContinuation((InviteExternalUserCallback) this.action, apiResult, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ApiResultNotifyContinuation apiResultNotifyContinuation = (ApiResultNotifyContinuation) create((B_2) obj, (d_2) obj2);
        m_2 unitValue = m_2.a;
        apiResultNotifyContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
