package com.dormeren.smartms.lib.template.push;

import android.content.Context;

/**
 * The IPushConnector interface
 */
public interface IPushConnector {

    /**
     * Check the registration status
     *
     * @param context Context
     * @return boolean
     */
    boolean checkRegistrationStatus(Context context, IErrorCallback errorCallback, TokenHandler tokenHandler);

    /**
     * Init the callback
     *
     * @param pushRegistrator the Registrator
     */
    void initCallback(IPushRegistrator pushRegistrator);

    /**
     * Do connect
     *
     * @param context Context
     */
    void registerInBackground(Context context, ConnectorCallback connectorCallback);

    interface TokenHandler {
        String getSavedToken();
    }

    interface IErrorCallback {
        void onError();
    }

    interface ConnectorCallback extends TokenHandler {

        void completeRegister(String token);
    }
}
