package app.ui.listener;

import android.os.Bundle;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.ContentCommitListener;
import com.dormeren.smartms.ui.view.message.MessageContentEditView;

import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Listener on content committed from the image keyboard.
 */
public final class KeyboardImageListener implements ContentCommitListener {

    private static final String TAG = "MessageContentEditView";

    public final MessageContentEditView parent;

    public KeyboardImageListener(MessageContentEditView parent) {
        this.parent = parent;
    }

    /**
     * A null info means the keyboard gave no content; it is logged and ignored.
     */
    @Override
    public final void onContentCommitted(InputContentInfoCompat info, int flags, Bundle opts) {
        if (info != null) {
            // The content action runs before the keyboard callback is fetched.
            info.getContentUri();
            //injected listener on keyboard
            KeyBoardInputCallbackListener keyBoardInputCallbackListener = parent.getKeyBoardInputCallbackListener();
            if (keyBoardInputCallbackListener != null) keyBoardInputCallbackListener.onContentCommitted(info, flags, opts);

        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initEvent"), "CUSTOM_VIEW", "Image keyboard uri is null");
        }

    }
}
