/*
 * Adapts a two-argument callback taking a contact and a view to one of two static handlers on
 * BaseConversationRecipientListFragment. It casts both arguments and passes the handler's return
 * value straight back.
 */
package com.dormeren.smartms.messaging.fragment;

import android.view.View;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

import kotlin.jvm.functions.Function2;

public final class ContactViewHandler implements Function2 {

    public final int type;
    public final BaseConversationRecipientListFragment fragment;

    /**
     * The type code is the second argument.
     */
    public ContactViewHandler(BaseConversationRecipientListFragment baseConversationRecipientListFragment, int i) {
        this.type = i;
        this.fragment = baseConversationRecipientListFragment;
    }

    @Override
    public final Object invoke(Object contactObject, Object viewObject) {
        STWContact contact = (STWContact) contactObject;
        View view = (View) viewObject;
        // Type 0 handles a click and any other code a long click; a first argument that is not a
        // contact throws ClassCastException before either handler runs.
        switch (this.type) {
            case 0:
                return BaseConversationRecipientListFragment.onContactClickRef(this.fragment, contact, view);
            default:
                return BaseConversationRecipientListFragment.onContactLongClickRef(this.fragment, contact, view);
        }
    }
}
