/*
 * Callback contract for receiving an Android Message to process.
 */
package app.media;

import android.os.Message;

public interface MessageHandler {
    void handleMessage(Message msg);
}
