/*
 * A click listener whose behaviour depends on kind, and only kind 2 acts. It logs a debug message
 * under the MessagePagerFragment/initEvent tag, then reports an attachment press to the static
 * MessagePagerFragment.helper if one is set. Every other kind ignores the click.
 */
package app.ui.click;

import app.callbacks.AttachmentClickHandler;
import app.callbacks.AttachmentListener;

import app.settings.MessagePagerFragment;

import android.util.Pair;
import android.util.TypedValue;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ClickListener implements View.OnClickListener {
    public final int kind;

    public ClickListener(int kind) {
        this.kind = kind;
    }

    private final void ignoreView(View view) {
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 2:
                Pair tag = Pair.create("MessagePagerFragment", "initEvent");
                STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
                logger.d(tag, "MESSAGE", "on text pressed");
                AttachmentListener helper = MessagePagerFragment.helper;
                // A null helper skips the callback. A non-null helper must also be an
                // AttachmentClickHandler, or the cast throws ClassCastException.
                if (helper != null) {
                    ((AttachmentClickHandler) helper).onAttachmentPressed();
                }
                break;
        }
    }
}
