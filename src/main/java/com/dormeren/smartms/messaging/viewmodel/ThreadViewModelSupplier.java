/*
 * Defers one of two ThreadViewModel results behind a no-argument function. The single captured
 * value must be a ThreadViewModel for kind 0 and a String for any other kind.
 */
package com.dormeren.smartms.messaging.viewmodel;

public final class ThreadViewModelSupplier implements kotlin.jvm.functions.Function0 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final Object value;

    public ThreadViewModelSupplier(Object value, int i) {
        this.kind = i;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        Object captured = this.value;
        switch (i) {
            case 0:
                // The cast happens only at invoke, so a value of the wrong type passes the
                // constructor and fails here with ClassCastException.
                return ThreadViewModel.threadStateEffect((ThreadViewModel) captured);
            default:
                return ThreadViewModel.threadTextEffect((String) captured);
        }
    }
}
