/*
 * Keeps a single "messages waiting" flag in preferences. It is written from the messageswaiting
 * header of incoming SIP messages and read through a static accessor that defaults to true. The
 * write needs the lazily created shared instance, while the read does not.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.util.Pair;

import app.di.PreferenceStore;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.logger.Logger;

import gov.nist.javax.sip.header.SIPHeader;

import javax.sip.message.Message;

public final class MessagesWaitingManager {

    public static MessagesWaitingManager instance;

    /**
     * Lazy creation under the class lock, the same pattern the other managers use.
     */
    public static MessagesWaitingManager getInstance() {
        synchronized (MessagesWaitingManager.class) {
            if (MessagesWaitingManager.instance == null) {
                MessagesWaitingManager.instance = new MessagesWaitingManager();
            }
        }
        return MessagesWaitingManager.instance;
    }

    /**
     * Stores the "messageswaiting" header of a SIP message (Boolean.valueOf, so anything but "true"
     * is false); a message without the header changes nothing.
     */
    public void setMessagesWaiting(final Context context, final Message message) {
        final SIPHeader header = (SIPHeader) message.getHeader("messageswaiting");
        if (header != null) {
            // The "true" comparison ignores case, so "TRUE" also counts, and a null header value
            // reads as false.
            final boolean messagesWaiting = Boolean.valueOf(header.getValue());
            Logger.d(Pair.create("MessagesWaitingManager", "setMessagesWaiting"), "MESSAGE",
                    ConfigurationTextHelper.translate("Setting MessagesWaiting to ", messagesWaiting));
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), messagesWaiting, "messages_waiting");
        }
    }

    public static boolean isMessagesWaiting(final Context context) {
        // Defaults to true, so callers see messages waiting until some header has stored a value.
        final boolean isMessagesWaiting = PreferenceStore.getPreferences(context).getBooleanLocked("messages_waiting", true);
        Logger.d(Pair.create("MessagesWaitingManager", "getMessagesWaiting"), "MESSAGE", "MessagesWaiting is " + isMessagesWaiting);
        return isMessagesWaiting;
    }

}
