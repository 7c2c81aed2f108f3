package tasks;

import com.dormeren.smartms.ui.view.customfont.CustomFontButton;

import app.settings.GattSubscriptionHandler;

/**
 * The button update that GattSubscriptionHandler's mode 0 posts to the main thread, as
 * UpdateUiCallback does for the accessory settings' channel buttons: the button shows the channel's
 * name, or the "no channel" label when there is none. The handler, position, kind and flag that the
 * handler passes decide nothing here, so they are not kept.
 */
public final class ButtonUpdateTask implements Runnable {
    public final String text;
    public final CustomFontButton button;

    public ButtonUpdateTask(GattSubscriptionHandler handler, Integer position, String text, CustomFontButton button, int kind, boolean flag) {
        this.text = text;
        this.button = button;
    }

    @Override
    public void run() {
        button.setText(text != null ? text : button.getContext().getString(2132018937));
    }
}
