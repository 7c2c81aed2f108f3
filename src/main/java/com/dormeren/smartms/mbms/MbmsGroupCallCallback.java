package com.dormeren.smartms.mbms;

import java.net.NetworkInterface;

/**
 * Events of one MBMS group call (one TMGI), as the call owner receives them.
 */
public interface MbmsGroupCallCallback
    {
    /** The group call failed; errorCode 203 means the TMGI is not active yet, 503 out of service. */
    void onError(long tmgi, int errorCode, String message);

    /** The group call is received on the given multicast network interface (may be null). */
    void onStarted(long tmgi, NetworkInterface networkInterface);

    /** The group call stopped. */
    void onStopped(long tmgi);
    }
