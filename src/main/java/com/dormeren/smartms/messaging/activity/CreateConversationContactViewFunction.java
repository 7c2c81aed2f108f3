/*
 * Maps a Kotlin (contact, view) function onto CreateConversationActivity's contact handlers.
 * Selector 0 picks handleContactClick, and any other value picks handleContactLongClick.
 */
package com.dormeren.smartms.messaging.activity;

import android.view.View;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

import kotlin.jvm.functions.Function2;

// Routes a (contact, view) callback to one of CreateConversationActivity's handlers, chosen by selector.
public final class CreateConversationContactViewFunction implements Function2 {
    public final int selector;
    public final CreateConversationActivity activity;

    public CreateConversationContactViewFunction(CreateConversationActivity createConversationActivity, int i) {
        this.selector = i;
        this.activity = createConversationActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        if (this.selector != 0) {
            // Both arguments are cast before the call, so the first must be an STWContact and the
            // second a View, or ClassCastException is thrown. The handler's return value is passed
            // back unchanged.
            return CreateConversationActivity.handleContactLongClick(this.activity, (STWContact) obj, (View) obj2);
        }
        return CreateConversationActivity.handleContactClick(this.activity, (STWContact) obj, (View) obj2);
    }
}
