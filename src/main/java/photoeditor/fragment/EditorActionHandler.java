/*
 * Handles keyboard editor actions from the fragment's text input. Every action id is logged, and
 * only IME_ACTION_DONE commits the typed text through closeTextEditor(true), which also hides the
 * keyboard.
 */
package photoeditor.fragment;

import android.util.Pair;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import logging.LogHelper;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final PhotoEditorFragment fragment;

    public EditorActionHandler(PhotoEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        LogHelper.logValue("actionId = ", i, delegate, Pair.create("PhotoEditorFragment", "onEditorAction"), "MY_BUSINESS");
        if (i == EditorInfo.IME_ACTION_DONE) {
            delegate.d(Pair.create("PhotoEditorFragment", "onEditorAction"), "MY_BUSINESS",
                    "actionId = EditorInfo.IME_ACTION_DON");
            fragment.closeTextEditor(true);
        }
        // Returning false leaves the action unconsumed, so the platform still runs its default
        // handling for it.
        return false;
    }
}
