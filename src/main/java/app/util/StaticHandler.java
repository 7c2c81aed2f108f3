/*
 * A Handler that forwards each message, on its looper's thread, to a MessageHandler. The handler
 * is held either strongly through a ListenerHolder or softly through a SoftReference.
 */
package app.util;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.media.MessageHandler;

import java.lang.ref.SoftReference;

public final class StaticHandler extends Handler {
    public final ListenerHolder    hardListener;
    public final SoftReference     softListener;

    public StaticHandler(Looper looper, MessageHandler listener, boolean bufferListener) {
        super(looper);
        // true keeps the listener alive as long as this handler lives; false lets the garbage
        // collector clear it under memory pressure. The constructor sets exactly one of the two
        // fields.
        if (bufferListener) {
            hardListener = new ListenerHolder(listener);
            softListener = null;
        } else {
            softListener = new SoftReference(listener);
            hardListener = null;
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        SoftReference softRef = this.softListener;
        ListenerHolder hardRef = this.hardListener;

        // check if neither reference is set
        if (hardRef == null && softRef == null) {
            LOGGER.w(create("StaticHandlerFactory", "handleMessage"), "APPLICATION",
                    "hardRef and softRef are null!");
            return;
        }

        // The strong holder wins when present. A cleared soft reference makes the message drop
        // without a log.
        if (hardRef != null) {
            hardRef.listener.handleMessage(msg);
        } else if (softRef != null && softRef.get() != null) {
            ((MessageHandler) softRef.get()).handleMessage(msg);
        }
    }
}
