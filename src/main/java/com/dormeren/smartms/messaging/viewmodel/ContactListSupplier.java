/*
 * Captures a contact and a list and defers building a BaseMessagingViewModel result until invoke
 * is called. Kind 0 builds contactListEffect and any other value builds contactListDetailsEffect;
 * both receive the same two captured values in the same order.
 */
package com.dormeren.smartms.messaging.viewmodel;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

import java.util.List;

public final class ContactListSupplier implements kotlin.jvm.functions.Function0 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final STWContact contact;
    /**
     * The constructor stores the reference as given, so changes made to the list before invoke are
     * seen by the callee.
     */
    public final List list;

    public ContactListSupplier(STWContact contact, List list, int i) {
        this.kind = i;
        this.contact = contact;
        this.list = list;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        STWContact sTWContact = this.contact;
        List list = this.list;
        switch (i) {
            case 0:
                return BaseMessagingViewModel.contactListEffect(sTWContact, list);
            default:
                return BaseMessagingViewModel.contactListDetailsEffect(sTWContact, list);
        }
    }
}
