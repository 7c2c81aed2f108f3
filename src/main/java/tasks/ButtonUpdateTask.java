package tasks;

import com.dormeren.smartms.ui.view.customfont.CustomFontButton;

import app.settings.GattSubscriptionHandler;

/**
 * The button update that GattSubscriptionHandler's mode 0 posts to the main thread, as
 * UpdateUiCallback does for the accessory settings' channel buttons: the button shows the channel's
 * name, or the "no channel" label when there is none. The handler, position, kind and flag are kept
 * as given; the text alone decides what is shown.
 */
public final class ButtonUpdateTask implements Runnable {
    public final GattSubscriptionHandler handler;
    public final Integer position;
    public final String text;
    public final CustomFontButton button;
    public final int kind;
    public final boolean flag;

    public ButtonUpdateTask(GattSubscriptionHandler handler, Integer position, String text, CustomFontButton button, int kind, boolean flag) {
        this.handler = handler;
        this.position = position;
        this.text = text;
        this.button = button;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        button.setText(text != null ? text : button.getContext().getString(2132018937));
    }
}
