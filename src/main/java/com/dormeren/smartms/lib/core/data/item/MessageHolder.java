/*
 * Groups the data that belongs to one message: the BaseMessage, its contact and phone item lists,
 * a uuid, a retry flag and a RequestCallback for attachment downloads. It is a plain holder with
 * getters and setters and no logic of its own.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import java.util.List;

import app.callback2.RequestCallback;

public class MessageHolder {


    private RequestCallback attachmentDownloadListener;
    private List<ContactItem> contactItemList;
    private BaseMessage message;
    private List<PhoneItem> phoneItemList;
    private String uuid;
    /**
     * Defaults to false until setRetry(true) is called.
     */
    private boolean isRetry;

    public RequestCallback getAttachmentDownloadListener() {
        return attachmentDownloadListener;
    }

    /**
     * Both item lists pass through ListUtils.copyList on get and on set, as in the other models of
     * this package, rather than exposing the fields directly.
     */
    public List<ContactItem> getContactItemList() {
        return ListUtils.copyList(contactItemList);
    }

    public BaseMessage getMessage() {
        return message;
    }

    public List<PhoneItem> getPhoneItemList() {
        return ListUtils.copyList(phoneItemList);
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setAttachmentDownloadListener(RequestCallback attachmentDownloadListener) {
        this.attachmentDownloadListener = attachmentDownloadListener;
    }

    public void setContactItemList(List<ContactItem> contactItemList) {
        this.contactItemList = ListUtils.copyList(contactItemList);
    }

    public void setMessage(BaseMessage message) {
        this.message = message;
    }

    public void setPhoneItemList(List<PhoneItem> phoneItemList) {
        this.phoneItemList = ListUtils.copyList(phoneItemList);
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
