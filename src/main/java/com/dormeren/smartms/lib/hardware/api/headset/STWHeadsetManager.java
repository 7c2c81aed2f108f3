package com.dormeren.smartms.lib.hardware.api.headset;

import headset.HeadsetManager;

import android.content.Context;
import android.os.Build;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;

import bluetooth.KeyEventReceiver;
import bluetooth.RemoteControlManager;

/**
 * Facade over the HeadsetManager singleton for ATEX and media button registration.
 */
public class STWHeadsetManager
{
    private static STWHeadsetManager mInstance;
    private static final String CLASS_NAME = "STWHeadsetManager";

    /**
     * Register to receive action from ATEX headset
     */
    public void registerATXEvent(Context context, IHeadsetActionCallback callback)
    {
        HeadsetManager headsetManager = HeadsetManager.getInstance();
        // Receiver type 12 carries ATEX headset key events; registering again first unregisters
        // the previous receiver.
        unregisterFroATXEventReceiver(context);
        BaseReceiver receiver = new KeyEventReceiver(12);
        headsetManager.atxReceiver = receiver;
        context.registerReceiver(receiver, receiver.getIntentFilter(), Context.RECEIVER_EXPORTED);
        // The callback is set after registration, so events arriving right away can see the
        // previous callback.
        headsetManager.headsetActionCallback = callback;
    }

    /**
     * Unregister from ATEX headset event
     */
    public void unregisterFroATXEventReceiver(Context context)
    {
        HeadsetManager headsetManager = HeadsetManager.getInstance();
        KeyEventReceiver receiver = (KeyEventReceiver) headsetManager.atxReceiver;
        if (receiver != null)
        {
            context.unregisterReceiver(receiver);
            headsetManager.atxReceiver = null;
        }
    }

    /**
     *
     * @param context : the context
     * @param callback : the callback interface
     */

    @Deprecated
    public void registerForHeadsetMediaButtonCallback(Context context, IHeadsetActionCallback callback)
    {
        HeadsetManager.getInstance().registerForHeadsetMediaButtonCallback(context, false, callback);
    }

    /**
     *
     * @param  context : the context
     * @param useMediaSession : whether the media button events are handled through a media session
     * @param callback : the callback interface
     */
    public void registerForHeadsetMediaButtonCallback(Context context, boolean useMediaSession, IHeadsetActionCallback callback)
    {
        HeadsetManager.getInstance().registerForHeadsetMediaButtonCallback(context, useMediaSession, callback);
    }

    /**
     * Unregister from headset media button events
     */
    public void unregisterForHeadsetMediaButtonCallback(Context context)
    {
        HeadsetManager headsetManager = HeadsetManager.getInstance();
        Logger.info("HeadsetManager", "unregister For Headset Media Button Callback (HeadsetMediaButtonReceiver)");
        // The branch must match how registration was done: a media browser from Android 9 on, a
        // broadcast receiver before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            MediaBrowserCompat mediaBrowser = (MediaBrowserCompat) headsetManager.mediaBrowser;
            if (mediaBrowser != null)
            {
                // Sends the unregister request (request code 7 with the callback messenger) when
                // connected, then disconnects.
                mediaBrowser.disconnect();
                headsetManager.mediaBrowser = null;
            }
        }
        else
        {
            HeadsetMediaButtonReceiver receiver = (HeadsetMediaButtonReceiver) headsetManager.mediaButtonReceiver;
            if (receiver != null)
            {
                context.unregisterReceiver(receiver);
                headsetManager.mediaButtonReceiver = null;
            }
            RemoteControlManager.getInstance(context).release();
        }
        // Cleared in both branches so the receiver stops treating ACTION_DOWN as press start and
        // end.
        headsetManager.isActive = false;
    }

    private STWHeadsetManager()
    {
    }

    /**
     * Lazy singleton without synchronisation; call from one thread.
     */
    public static STWHeadsetManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new STWHeadsetManager();
        }

        return mInstance;
    }
}
