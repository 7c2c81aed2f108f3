/*
 * Two-argument Kotlin function object that casts its arguments to KeyData and SrtpKey. It passes
 * them, with the captured call and enabled flag, to STWPTTCall.onSrtpKeyDerived and returns that
 * result.
 */
package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.mikeysakke.KeyData;
import com.dormeren.smartms.voip.call.SrtpKey;

import kotlin.jvm.functions.Function2;

public final class SrtpKeyCallback implements Function2 {
    public final STWPTTCall call;

    public SrtpKeyCallback(STWPTTCall call,  boolean enabled) {
        this.call = call;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object keyDataArg, Object srtpKeyArg) {
        // Arguments of another type throw ClassCastException here.
        KeyData keyData = (KeyData)keyDataArg;
        SrtpKey srtpKey = (SrtpKey)srtpKeyArg;
        return STWPTTCall.onSrtpKeyDerived(call, enabled, keyData, srtpKey);
    }

    public final boolean enabled;
}
