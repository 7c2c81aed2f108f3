package com.dormeren.smartms.lib.template.link;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends the request for the metadata of a link.
 */
public interface ILinkRequester {

    void doRequest(Context context, String url, Callback callback);

    interface Callback {

        void onResponse(JSONObject response);

        void onError();

        void onNetworkError();
    }
}
