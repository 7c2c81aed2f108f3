package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.util.Pair;

import app.di.PreferenceStore;

import com.dormeren.smartms.lib.logger.Logger;

public final class MessagesWaitingManager {

    public static MessagesWaitingManager instance;

    public static MessagesWaitingManager getInstance() {
        synchronized (MessagesWaitingManager.class) {
            if (MessagesWaitingManager.instance == null) {
                MessagesWaitingManager.instance = new MessagesWaitingManager();
            }
        }
        return MessagesWaitingManager.instance;
    }

    /**
     * Reads the flag under lock and logs it. When it was never stored this returns true, so
     * messages count as waiting by default.
     */
    public static boolean isMessagesWaiting(final Context context) {
        final boolean isMessagesWaiting = PreferenceStore.get(context).getBooleanLocked("messages_waiting", true);
        Logger.d(Pair.create("MessagesWaitingManager", "getMessagesWaiting"), "MESSAGE", "MessagesWaiting is " + isMessagesWaiting);
        return isMessagesWaiting;
    }

}
