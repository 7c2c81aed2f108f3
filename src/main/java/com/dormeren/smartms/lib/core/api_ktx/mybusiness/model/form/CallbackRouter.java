package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form;

import android.net.Uri;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError;

import java.util.HashSet;

import kotlin.jvm.functions.Function1;

/**
 * Function1 that routes its argument, cast to the type the target expects, to one of several
 * handlers together with the captured callback.
 */
public final class CallbackRouter implements Function1 {
    public final Function1 callback;
    // Selects which target the call is routed to.
    public final int kind;

    public CallbackRouter(int i, Function1 function1) {
        this.kind = i;
        this.callback = function1;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Each case casts obj, so a caller must pass the type matching its kind or get a
        // ClassCastException; kinds 8 and above all reach STWValviRoApi.
        switch (this.kind) {
            case 6:
                return callback.invoke((MyBusinessError) obj);
            case 7:
                return callback.invoke((Disposable) obj);
            default:
                return callback.invoke((Disposable) obj);
        }
    }
}
