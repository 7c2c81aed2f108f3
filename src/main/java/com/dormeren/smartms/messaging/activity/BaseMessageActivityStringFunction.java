/*
 * Maps a Kotlin (String, Boolean) function onto one of two loading-header handlers of
 * BaseMessageActivity. Selector 0 picks onLoadingMessagesHeader, and any other value picks
 * onLoadingHeaderShown.
 */
package com.dormeren.smartms.messaging.activity;

import kotlin.jvm.functions.Function2;

// Routes a (text, flag) callback to one of BaseMessageActivity's handlers, chosen by selector.
public final class BaseMessageActivityStringFunction implements Function2 {
    public final int selector;
    public final BaseMessageActivity activity;
    public BaseMessageActivityStringFunction(BaseMessageActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    public final Object invoke(Object obj, Object obj2) {
        int selector = this.selector;
        String str = (String) obj;
        // The flag is unboxed before the selector is tested, so a null second argument throws
        // NullPointerException on either path.
        boolean booleanValue = ((Boolean) obj2).booleanValue();
        if (selector == 0) {
            return BaseMessageActivity.onLoadingMessagesHeader(this.activity, str, booleanValue);
        }
        return BaseMessageActivity.onLoadingHeaderShown(this.activity, str, booleanValue);
    }
}
