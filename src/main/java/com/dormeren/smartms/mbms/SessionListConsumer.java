/*
 * Forwards each accepted value, cast to a List, to MbmsGroupCallSessionAndroid$2.handleList.
 */
package com.dormeren.smartms.mbms;

import java.util.List;
import java.util.function.Consumer;

public final class SessionListConsumer implements Consumer {
    @Override
    public final void accept(final Object o) {
        MbmsGroupCallSessionAndroid$2.handleList((List)o);
    }
}
