/*
 * Relays the result of an admin conversation request to
 * SmartMSSender.handleAdminConversationRequestResult along with the captured items, group name and
 * hidden and notify flags. Success passes code 0 and the server's string. Error and failure both
 * pass code 2 and null, so the handler cannot tell them apart. Each path first clears the whole
 * handler queue, so no earlier post on it runs afterwards.
 */
package com.dormeren.smartms.lib.core.service;

import android.os.Handler;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

import java.util.List;

import app.sip.request.BaseRequest;

public final class GroupListCallback extends DataProvider {

    public final SmartMSSender sender;
    public final Handler handler;
    public final List items;
    public final String groupName;
    public final boolean hidden;
    public final boolean notify;
    public final STWOperationCallback callback;

    public GroupListCallback(SmartMSSender smartMSSender, Handler handler, List items, String groupName, boolean hidden, boolean notify, STWOperationCallback callback) {
        super(24);
        this.sender = smartMSSender;
        this.handler = handler;
        this.items = items;
        this.groupName = groupName;
        this.hidden = hidden;
        this.notify = notify;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        String string = (String) result;
        this.handler.removeCallbacksAndMessages((Object) null);
        SmartMSSender.handleAdminConversationRequestResult(0, string, this.items, this.groupName, this.hidden, this.notify, this.callback);
    }

    @Override
    public final void onError(BaseRequest request, int statusCode) {
        this.handler.removeCallbacksAndMessages((Object) null);
        // The status code is not forwarded; any error status is reported the same way as a
        // failure.
        SmartMSSender.handleAdminConversationRequestResult(2, null, this.items, this.groupName, this.hidden, this.notify, this.callback);
    }

    @Override
    public final void onFailure(String reason) {
        this.handler.removeCallbacksAndMessages((Object) null);
        SmartMSSender.handleAdminConversationRequestResult(2, null, this.items, this.groupName, this.hidden, this.notify, this.callback);
    }
}
