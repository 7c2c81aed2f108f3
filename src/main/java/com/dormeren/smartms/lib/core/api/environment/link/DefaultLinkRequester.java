/*
 * Sends a JSON request for a URL and routes its outcome to an ILinkRequester.Callback. doRequest
 * checks network availability, wraps the callback in LinkRequestCallback listeners and queues the
 * request. Those listeners call back into the static deliverResponse and deliverError, which do
 * nothing for a null callback.
 */
package com.dormeren.smartms.lib.core.api.environment.link;

import android.content.Context;

import app.db.query.ImageLoader;

import com.dormeren.smartms.service.volley.VolleyError;
import com.dormeren.smartms.lib.template.link.ILinkRequester;

import device2.NetworkManager;

import app.net.request.JsonRequest;
import com.android.volley.DefaultRetryPolicy;


import org.json.JSONObject;

/**
 * Class that provides default link requester
 *
 */
@Deprecated
public class DefaultLinkRequester implements ILinkRequester {

    private static final String CLASS_NAME = "DefaultLinkRequester";

    public DefaultLinkRequester() {
    }

    static void deliverResponse(final Callback linkRequestCallback, JSONObject response) {
        if (linkRequestCallback == null) {
            return;
        }

        linkRequestCallback.onResponse(response);
    }

    public static void deliverError(final Callback linkRequestCallback, VolleyError error) {
        if (linkRequestCallback == null) {
            return;
        }

        linkRequestCallback.onError();
    }


    @Override
    public void doRequest(Context context, String url, Callback metadataCallback) {
        // With no network, the callback gets onNetworkError and no request is queued, so neither
        // onResponse nor onError fires for this call.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            if (metadataCallback != null) {
                metadataCallback.onNetworkError();
            }
            return;
        }

        LinkRequestCallback responseCallback = new LinkRequestCallback(metadataCallback);
        LinkRequestCallback errorCallback = new LinkRequestCallback(metadataCallback);

        JsonRequest request = new JsonRequest(
                url,
                responseCallback,
                errorCallback
        );

        // Volley retry policy: 30000 ms initial timeout, one retry, backoff multiplier 1, so the
        // retry also waits 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));

        ImageLoader.getInstance()
                .addToRequestQueue(request, CLASS_NAME);
    }

}
