package app.contacts5;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;

import Cn.B_2;
import Xl.m_2;
import bm.d_2;
import cm.a_2;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import contact.ResultHandler;
import dm.i_2;
import lm.b_2;
import lm.c_2;

// Suspend lambda that invokes the ResultHandler with the ApiResult
public final class ApiResultInvokeContinuation extends i_2 implements c_2 {
    public final b_2 action;
    public final ApiResult result;

    public ApiResultInvokeContinuation(ResultHandler resultHandler, ApiResult apiResult, d_2 continuation) {
        super(2, continuation);
        this.action = resultHandler;
        this.result = apiResult;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure before the handler runs.
        o0_2.A(obj);
        // The handler is always invoked; unlike the notify variant, a null action would throw
        // here.
        this.action.invoke(this.result);
        return m_2.a;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        // The coroutine scope argument is ignored; only the handler and result are carried over.
        ApiResult apiResult = this.result;
        return new ApiResultInvokeContinuation((ResultHandler) this.action, apiResult, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ApiResultInvokeContinuation apiResultInvokeContinuation = (ApiResultInvokeContinuation) create((B_2) obj, (d_2) obj2);
        m_2 unitValue = m_2.a;
        apiResultInvokeContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
