package gesture;

import android.view.View;
import android.widget.TextView;

import editor.PhotoEditorHolder;

/**
 * State of one text overlay of the photo editor, handed to the overlay's touch listener
 * (ViewTouchListener) so that a tap on it can reopen it for editing: the editor holder, the
 * overlay's text view and the overlay's root view (the one added to the editor).
 */
public final class TextGestureCallback {
    public PhotoEditorHolder holder;
    public TextView textView;
    public View rootView;
}
