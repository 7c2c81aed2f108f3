package ui.gesture;

import app.util.CommonUtil;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormeren.smartms.ui.view.photoeditor.view.PhotoEditorListener;
import com.dormeren.smartms.ui.view.photoeditor.view.ViewTouchListener;

import gesture.TextGestureCallback;
import photoeditor.fragment.PhotoEditorFragment;

/**
 * Gesture listener of the photo editor's text overlays (kind 2 of the R8-merged
 * MultiGestureListener, the only kind a live class builds; body unchanged): a tap on a text
 * overlay puts the editor into text editing with that text and colour; a long press does nothing
 * more than the default.
 */
public final class EditorTextTapListener extends GestureDetector.SimpleOnGestureListener {

    private final ViewTouchListener target;

    public EditorTextTapListener(ViewTouchListener target) {
        this.target = target;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap on a text overlay copies its text and colour into the input field for
        // editing. It returns true even when there is no editor state.
        ViewTouchListener touchListener = target;
        if (touchListener.gestureCallback != null) {
            TextGestureCallback overlay = touchListener.gestureCallback;
            TextView textView = overlay.textView;
            String text = textView.getText().toString();
            int textColor = textView.getCurrentTextColor();
            PhotoEditorListener listener = overlay.holder.listener;
            if (listener != null) {
                // Switch the editor into text editing for the tapped text
                PhotoEditorFragment fragment = (PhotoEditorFragment) listener;
                fragment.editMode = 1;
                fragment.editorView.setBrushDrawingMode(false);
                fragment.brushItem.setIcon(2131231505);
                fragment.textInput.setVisibility(View.VISIBLE);
                fragment.textInput.setText(text);
                fragment.textInput.setTextColor(textColor);
                fragment.textInput.requestFocus();
                fragment.editingTextView = overlay.rootView;
                // INVISIBLE rather than GONE keeps the original view's place in the layout
                // while it is edited.
                fragment.editingTextView.setVisibility(View.INVISIBLE);
                // The keyboard is shown only while the fragment has a context.
                if (fragment.getContext() != null) {
                    CommonUtil.showKeyboard(fragment.getContext(), fragment.textInput);
                }
                fragment.textItem.setIcon(2131231513);
                // Only an INVISIBLE picker is shown. A GONE one is left as it is.
                if (fragment.colorPicker.getVisibility() == View.INVISIBLE) {
                    fragment.colorPicker.setVisibility(View.VISIBLE);
                }
                fragment.toolbar.setNavigationIcon(2131231504);
            }
        }
        return true;
    }
}
