package app.attachment2;

import app.util.ListUtils;
import editor.PhotoEditorHolder;
import photoeditor.fragment.PhotoEditorFragment;

import android.view.View;

import com.dormeren.smartms.ui.view.photoeditor.view.PhotoEditorListener;
import com.dormeren.smartms.ui.view.photoeditor.view.PhotoEditorView;

import java.util.ArrayList;

/**
 * Close button of a view added on the photo editor (PhotoEditorFragment's text / emoji / sticker
 * frames): removes that view from the editor, keeps it for a later restore and tells the editor
 * its edits changed. Split out of the R8-merged ActionClickListener (its last, default action),
 * body unchanged.
 */
public final class EditorViewRemoveClickListener implements View.OnClickListener {
    public final Object target;
    public final Object payload;

    public EditorViewRemoveClickListener(Object target, Object payload) {
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        PhotoEditorHolder holder = (PhotoEditorHolder) target;
        ArrayList<View> views = holder.addedViews;
        // Only views still tracked are removed; the removed one is kept for later restore.
        if (ListUtils.isNotEmpty(views) && views.contains((View) payload)) {
            holder.parentView.removeView((View) payload);
            views.remove(payload);
            holder.redoViews.add((View) payload);
            PhotoEditorListener listener = holder.listener;
            if (listener != null) {
                ((PhotoEditorFragment) listener).onEditsChanged();
            }
        }
    }
}
