/*
 * Handler callback for message codes 0 and 1. Both pass message.obj to LogHelper.fail and then do
 * not return normally, because throw null raises NullPointerException.
 */
package app.ui2;

import V9.LogHelper;

import android.os.Handler;
import android.os.Message;

public final class MessageCallback implements Handler.Callback {
    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                LogHelper.fail(message.obj);
                throw null;
            case 1:
                LogHelper.fail(message.obj);
                throw null;
            // Returning false for other codes leaves the message to the Handler's own
            // handleMessage.
            default:
                return false;
        }
    }
}
