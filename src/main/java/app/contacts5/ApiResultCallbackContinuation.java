package app.contacts5;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;

import Cn.B_2;
import Xl.m_2;
import bm.d_2;
import cm.a_2;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import app.contact.ui.ContactBusinessCallbacks;
import dm.i_2;
import lm.b_2;
import lm.c_2;

// Suspend lambda that invokes the ContactBusinessCallbacks callback with the ApiResult
public final class ApiResultCallbackContinuation extends i_2 implements c_2 {
    public final b_2 action;
    public final ApiResult result;

    public ApiResultCallbackContinuation(ContactBusinessCallbacks contactBusinessCallbacks, ApiResult apiResult, d_2 continuation) {
        super(2, continuation);
        this.action = contactBusinessCallbacks;
        this.result = apiResult;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure before the callback runs.
        o0_2.A(obj);
        // Invoked unconditionally, so the callback must not be null.
        this.action.invoke(this.result);
        return m_2.a;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        // The scope argument is dropped; the new instance keeps the same callback and result.
        ApiResult apiResult = this.result;
        return new ApiResultCallbackContinuation((ContactBusinessCallbacks) this.action, apiResult, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ApiResultCallbackContinuation apiResultCallbackContinuation = (ApiResultCallbackContinuation) create((B_2) obj, (d_2) obj2);
        m_2 unitValue = m_2.a;
        apiResultCallbackContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
