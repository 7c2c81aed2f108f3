package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form;

import android.net.Uri;

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi;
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
            case 0:
                return QRCodeItem.notifyValueChanged((String) obj, callback);
            case 1:
                return SelectorItem.notifySelectedValues(callback, (HashSet) obj);
            case 2:
                return SignatureItem.notifyFileUriChanged(callback, (Uri) obj);
            case 3:
                return SignatureItem.notifyFileChanged((String) obj, callback);
            case 4:
                return TextItem.createValueObserver((String) obj, callback);
            case 5:
                return UrlItem.createValueObserver((String) obj, callback);
            case 6:
                return CallManager.handleError(callback, (MyBusinessError) obj);
            case 7:
                return STWContactApi.invokeWithDisposable(callback, (Disposable) obj);
            default:
                return STWValviRoApi.invokeDisposable(callback, (Disposable) obj);
        }
    }
}
