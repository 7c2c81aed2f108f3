/*
 * Adapts two MessageActivityViewModel transaction-progress methods to Kotlin's three-argument
 * function type, unboxing each argument to int before dispatching on kind.
 */
package com.dormeren.smartms.messaging.viewmodel;

public final class IntTripleFunction implements kotlin.jvm.functions.Function3 {
    // Selects which target invoke() dispatches to.
    public final int kind;

    public IntTripleFunction(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object first, Object second, Object third) {
        int i = this.kind;
        // All three arguments are unboxed before the switch, whatever the kind, so a null or
        // non-Integer argument fails with NullPointerException or ClassCastException, checked
        // first to third.
        int firstValue = ((Integer) first).intValue();
        int secondValue = ((Integer) second).intValue();
        int thirdValue = ((Integer) third).intValue();
        switch (i) {
            case 0:
                return MessageActivityViewModel.handleTransactionProgress(firstValue, secondValue, thirdValue);
            default:
                return MessageActivityViewModel.noOpTransactionProgress(firstValue, secondValue, thirdValue);
        }
    }
}
