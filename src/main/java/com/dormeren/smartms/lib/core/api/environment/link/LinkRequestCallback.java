/*
 * Adapts one ILinkRequester.Callback to both the response and the error listener interfaces, and
 * forwards each outcome to DefaultLinkRequester's static delivery methods.
 */
package com.dormeren.smartms.lib.core.api.environment.link;

import com.dormeren.smartms.service.volley.VolleyError;
import com.dormeren.smartms.lib.template.link.ILinkRequester;

import network.ErrorListener2;
import network.ResponseListener;

import org.json.JSONObject;

public final class LinkRequestCallback implements ResponseListener, ErrorListener2 {
    private final ILinkRequester.Callback callback;

    public LinkRequestCallback(ILinkRequester.Callback callback) {
        this.callback = callback;
    }

    @Override // network.ResponseListener
    public void onResponse(Object obj) {
        // The response object is cast to JSONObject, so a response of any other type throws
        // ClassCastException here.
        DefaultLinkRequester.deliverResponse(this.callback, (JSONObject) obj);
    }

    @Override // network.ErrorListener2
    public void onError(VolleyError error) {
        DefaultLinkRequester.deliverError(this.callback, error);
    }
}
