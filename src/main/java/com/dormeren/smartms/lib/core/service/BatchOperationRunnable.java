/*
 * Scheduled task that closes out a queued conversation-admin request: it drops the request from
 * the SipManager queue by its uuid, then reports result 2 with null data to
 * SmartMSSender.handleAdminConversationRequestResult, with the contacts, account, flags and
 * callback captured at construction.
 */
package com.dormeren.smartms.lib.core.service;

import app.sip.request.ServiceConvAdminRequest;
import app.sip.SipManager;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;

import java.util.List;

public final class BatchOperationRunnable implements Runnable {
    public final SmartMSSender manager;
    public final ServiceConvAdminRequest request;
    public final List contacts;
    public final String accountId;
    public final boolean retry;
    /**
     * Set from the isGroupe argument; forwarded as the sixth argument of
     * handleAdminConversationRequestResult.
     */
    public final boolean notify;
    public final STWOperationCallback callback;

    public BatchOperationRunnable(SmartMSSender sender, ServiceConvAdminRequest request, List list, String accountID,
                           boolean retry,boolean isGroupe , STWOperationCallback callback )
     {
        this.manager = sender;
        this.request = request;
        this.contacts = list;
        this.accountId = accountID;
        this.retry = retry;
        this.notify = isGroupe;
        this.callback = callback;
    }

    @Override
    public void run() {
        SipManager.getInstance().removeRequestFromQueue((String) request.uuid);
        SmartMSSender smartMSSender = manager;
        smartMSSender.handleAdminConversationRequestResult(2, null, contacts, accountId, retry, notify, callback);
    }
}
