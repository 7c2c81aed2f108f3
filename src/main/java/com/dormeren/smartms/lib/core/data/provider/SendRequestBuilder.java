package com.dormeren.smartms.lib.core.data.provider;

import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.List;

import request.SendMessageRequest;

/** Collects a ready message and its recipients into a {@link SendMessageRequest}. */
public final class SendRequestBuilder {
    public BaseMessage message;
    public List<PhoneItem> phoneNumbers;
    public List<ContactItem> otherRecipients;

    public SendRequestBuilder() {
    }

    /** The phone recipients and the other recipients (contact groups) together. */
    public SendRequestBuilder setRecipients(List<PhoneItem> phoneNumbers, List<ContactItem> otherRecipients) {
        this.phoneNumbers = phoneNumbers;
        this.otherRecipients = otherRecipients;
        return this;
    }

    public SendMessageRequest build() {
        return new SendMessageRequest(message, phoneNumbers, otherRecipients);
    }
}
