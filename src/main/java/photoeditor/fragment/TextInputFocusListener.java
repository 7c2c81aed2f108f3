package photoeditor.fragment;

import android.content.Context;
import android.view.View;

import app.util.CommonUtil;

/**
 * The photo editor's text field focus (textInput's focus listener): the
 * keyboard follows the field, shown while it has the focus and hidden once it loses it. Detached
 * fragments do nothing.
 */
public final class TextInputFocusListener implements View.OnFocusChangeListener {
    public final PhotoEditorFragment fragment;

    public TextInputFocusListener(PhotoEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        if (hasFocus) {
            CommonUtil.showKeyboard(context, view);
        } else {
            CommonUtil.hideKeyboardForView(context, view);
        }
    }
}
