package app.ui.click;

import app.callbacks.AttachmentClickHandler;
import app.callbacks.MessageHelper;

import messaging.MessagingRegistry;

import android.util.Pair;
import android.util.TypedValue;
import android.view.View;

import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.swmansion.gesturehandler.react.RNGestureHandlerButtonViewManager;

public final class ClickListener implements View.OnClickListener {
    public final int kind;

    public ClickListener(int kind) {
        this.kind = kind;
    }

    private final void ignoreView(View view) {
    }

    @Override
    public final void onClick(View it) {
        // Kinds other than 0, 1 and 2 do nothing.
        switch (kind) {
            case 0:
                VoIPVideoCallView.handleClick(it);
                break;
            case 1:
                // Only reads the static field; the value is not used.
                TypedValue value = RNGestureHandlerButtonViewManager.ButtonViewGroup.t;
                break;
            case 2:
                Pair tag = Pair.create("MessagePagerFragment", "initEvent");
                STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
                logger.d(tag, "MESSAGE", "on text pressed");
                MessageHelper helper = MessagingRegistry.helper;
                // The registry helper may be null, in which case the press is logged but not
                // handled; the cast requires the helper to implement AttachmentClickHandler.
                if (helper != null) {
                    ((AttachmentClickHandler) helper).onAttachmentPressed();
                }
                break;
        }
    }
}
