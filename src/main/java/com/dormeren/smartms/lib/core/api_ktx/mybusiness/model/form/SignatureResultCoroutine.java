/*
 * Runs, as a coroutine body, the follow-up to a file request for a SignatureItem. On an
 * ApiResult.Success it records the file name and the returned URI on the item, then hands the data
 * to onSuccess; on any other result it calls onError with no arguments. invoke rebuilds the
 * instance around the given continuation and runs it immediately, and nothing here suspends.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.ApiResult;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SignatureResultCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiResult result;
    public final SignatureItem item;
    public final String file;
    public final Function1 onSuccess;
    public final Function0 onError;

    public SignatureResultCoroutine(ApiResult apiResult, SignatureItem signatureItem, String str, Function1 function1, Function0 function0, Continuation continuation) {
        super(2, continuation);
        this.result = apiResult;
        this.item = signatureItem;
        this.file = str;
        this.onSuccess = function1;
        this.onError = function0;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        ApiResult apiResult = this.result;
        SignatureItem signatureItem = this.item;
        String str = this.file;
        Function1 function1 = this.onSuccess;
        return new SignatureResultCoroutine(apiResult, signatureItem, str, function1, this.onError, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((SignatureResultCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ApiResult apiResult = this.result;
        if (apiResult instanceof ApiResult.Success) {
            // The file name is stored before the URI, so if the data is not a Uri the cast below
            // throws after _currentFile has changed and onSuccess is never reached.
            this.item._currentFile.setValue(this.file);
            this.item._currentFileUri.setValue((android.net.Uri) ((ApiResult.Success) this.result).getData());
            Function1 function1 = this.onSuccess;
            if (function1 != null) {
                function1.invoke(((ApiResult.Success) apiResult).getData());
            }
        } else {
            // Both callbacks are optional; with a null one the branch just returns Unit.
            Function0 function0 = this.onError;
            if (function0 != null) {
                function0.invoke();
            }
        }
        return Unit.INSTANCE;
    }
}
