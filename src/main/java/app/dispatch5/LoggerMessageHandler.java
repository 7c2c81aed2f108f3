/*
 * Delivers results posted to a main-looper handler, such as the one AttachmentUploader creates, to
 * logger callbacks. message.what chooses the callback type, and message.obj carries a Pair of
 * callback and result.
 */
package app.dispatch5;

import app.media.FileUtils;
import app.media.MessageHandler;

import android.os.Message;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.io.File;

public final class LoggerMessageHandler implements MessageHandler {

    @Override
    public final void handleMessage(Message message) {
        int id = message.what;
        Object data = message.obj;
        // Only ids 1 to 3 are handled; a null obj, a null callback in the Pair, or any other id is
        // ignored.
        if (id == 1) {
            if (data != null) {
                Pair pair = (Pair) data;
                Object first = pair.first;
                Object second = pair.second;
                if (first != null) {
                    // For id 1 the result is a File, passed on as its path only when FileUtils
                    // accepts that path, and otherwise as null.
                    String path = (second != null) ? FileUtils.isValidPath(((File) second).getPath()) ? ((File) second).getPath() : null : null;
                    ((STWLoggerHelper.Callback) first).onFinish(path);
                }
            }
        } else if (id == 2) {
            if (data != null) {
                Pair pair = (Pair) data;
                Object first = pair.first;
                Object second = pair.second;
                if (first != null) {
                    ((STWLoggerHelper.LoggerCallback) first).onFinish(second);
                }
            }
        } else if (id == 3 && data != null) {
            Pair pair = (Pair) data;
            Object first = pair.first;
            Object second = pair.second;
            if (first != null) {
                ((STWLoggerHelper.Callback) first).onFinish(second);
            }
        }
    }
}
