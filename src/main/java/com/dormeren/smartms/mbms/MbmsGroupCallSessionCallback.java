package com.dormeren.smartms.mbms;

/**
 * Callbacks of an MBMS group call session.
 *
 */
public interface MbmsGroupCallSessionCallback
    {
    /**
     * The MBMS middleware is fully initialized and ready to use for this session.
     */
    void onMiddlewareReady();

    /**
     * The session reported an error.
     */
    void onError(@GroupCallError int errorCode, String message);

    /**
     * A group call stopped.
     */
    void onGroupCallStopped(MbmsGroupCall groupCall);

    /**
     * Marker for the error codes passed to onError. It declares no members, so it restricts
     * nothing about the int passed.
     */
    @interface GroupCallError
        {
        }
    }
