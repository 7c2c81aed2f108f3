/*
 * Maps a Kotlin two-argument function, whose arguments are two Integers, onto
 * BaseMessageActivity.onForwardResultCounts, together with the activity and list captured at
 * construction.
 */
package com.dormeren.smartms.messaging.activity;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

// Passes two counts together with the captured list to BaseMessageActivity.
public final class BaseMessageActivityListFunction implements Function2 {
    public final BaseMessageActivity activity;
    public final List list;
    public BaseMessageActivityListFunction(BaseMessageActivity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    public final Object invoke(Object obj, Object obj2) {
        // Both counts are unboxed, so a null argument throws NullPointerException. The stored List
        // is cast back to ArrayList, which the constructor's parameter type guarantees.
        return BaseMessageActivity.onForwardResultCounts(this.activity, (ArrayList) this.list, ((Integer) obj).intValue(), ((Integer) obj2).intValue());
    }
}
