/*
 * Runs, as a coroutine body, the follow-up to a file request for a DoodleItem. A successful
 * ApiResult stores the file name and the returned data on the item and passes that data to
 * onSuccess, while any other result only calls onError. invoke copies all five captured values
 * into a new instance bound to the continuation and runs it at once, without suspending.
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

public final class FileResultCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiResult result;
    public final DoodleItem item;
    public final String file;
    public final Function1 onSuccess;
    public final Function0 onError;

    public FileResultCoroutine(ApiResult apiResult, DoodleItem doodleItem, String str, Function1 function1, Function0 function0, Continuation continuation) {
        super(2, continuation);
        this.result = apiResult;
        this.item = doodleItem;
        this.file = str;
        this.onSuccess = function1;
        this.onError = function0;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        ApiResult apiResult = this.result;
        DoodleItem doodleItem = this.item;
        String str = this.file;
        Function1 function1 = this.onSuccess;
        return new FileResultCoroutine(apiResult, doodleItem, str, function1, this.onError, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((FileResultCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ApiResult apiResult = this.result;
        // Only ApiResult.Success counts as success; every other subtype goes to the else branch,
        // and onError receives no detail about the failure.
        if (apiResult instanceof ApiResult.Success) {
            // The item is updated before onSuccess runs, so the callback already sees the new file
            // and URI.
            this.item._currentFile.setValue(this.file);
            this.item._currentFileUri.setValue(((ApiResult.Success) this.result).getData());
            Function1 function1 = this.onSuccess;
            if (function1 != null) {
                function1.invoke(((ApiResult.Success) apiResult).getData());
            }
        } else {
            Function0 function0 = this.onError;
            if (function0 != null) {
                function0.invoke();
            }
        }
        return Unit.INSTANCE;
    }
}
