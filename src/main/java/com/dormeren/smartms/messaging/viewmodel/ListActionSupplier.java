/*
 * Holds a list and, when invoked with no arguments, passes it to one of four list-based result
 * builders in ThreadViewModel, BaseMessagingViewModel or MessageActivityViewModel, chosen by kind.
 */
package com.dormeren.smartms.messaging.viewmodel;

import java.util.ArrayList;
import java.util.List;

public final class ListActionSupplier implements kotlin.jvm.functions.Function0 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final List list;

    public ListActionSupplier(int i, List list) {
        this.kind = i;
        this.list = list;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        List list = this.list;
        switch (i) {
            case 0:
                return ThreadViewModel$onThreadItemLongClicked$1.createPrepareOptionsEffect(list);
            case 1:
                // Kinds 1 and 2 cast to ArrayList, so a List of any other implementation throws
                // ClassCastException here, while kind 0 and the default branch accept any List.
                return BaseMessagingViewModel.listEffect((ArrayList) list);
            case 2:
                return MessageActivityViewModel.selectedItemsEffect((ArrayList) list);
            default:
                return ThreadViewModel.threadListEffect(list);
        }
    }
}
