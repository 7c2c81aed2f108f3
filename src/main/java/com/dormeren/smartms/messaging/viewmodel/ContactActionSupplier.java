/*
 * Wraps an STWContact as a no-argument Kotlin function that, when invoked, asks
 * BaseMessagingViewModel for one of two contact-based results, chosen by kind.
 */
package com.dormeren.smartms.messaging.viewmodel;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

public final class ContactActionSupplier implements kotlin.jvm.functions.Function0 {
    // Selects which target invoke() dispatches to.
    public final int kind;
    public final STWContact contact;

    public ContactActionSupplier(STWContact contact, int i) {
        this.kind = i;
        this.contact = contact;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        STWContact sTWContact = this.contact;
        switch (i) {
            case 0:
                return BaseMessagingViewModel.contactEffect(sTWContact);
            // Every kind other than 0 lands here, so kinds 1, 7 and -1 all yield
            // contactDetailsEffect.
            default:
                return BaseMessagingViewModel.contactDetailsEffect(sTWContact);
        }
    }
}
