/*
 * Click handler for the editor view. When the text input has focus, a tap on the image logs the
 * event and commits the typed text through closeTextEditor(true), which also hides the keyboard;
 * otherwise the tap does nothing.
 */
package photoeditor.fragment;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ClearFocusClickListener implements View.OnClickListener {
    public final PhotoEditorFragment fragment;

    public ClearFocusClickListener(PhotoEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        PhotoEditorFragment photoEditorFragment = fragment;
        if (photoEditorFragment.textInput.isFocused()) {
            STWLoggerHelper.LOGGER.d(Pair.create("PhotoEditorFragment", "onClick"), "MY_BUSINESS", "Clear focus");
            photoEditorFragment.closeTextEditor(true);
        }
    }
}
