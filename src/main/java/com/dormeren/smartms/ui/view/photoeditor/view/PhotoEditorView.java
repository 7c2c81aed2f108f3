package com.dormeren.smartms.ui.view.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import editor.PhotoEditorHolder;

/**
 * The photo editor's picture area: it hosts the library's PhotoEditorView (the photo, its brush
 * drawing, and the overlays) and keeps the editor's state in {@link #holder}. Views the editor adds
 * here (the text overlays) are placed in the library's view, on top of the photo, so that the
 * library's save renders them with it.
 */
public class PhotoEditorView extends RelativeLayout {
    public final ja.burhanrashid52.photoeditor.PhotoEditorView libraryView;
    public final PhotoEditorHolder holder;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        libraryView = new ja.burhanrashid52.photoeditor.PhotoEditorView(context);
        super.addView(libraryView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder = new PhotoEditorHolder(context, this, libraryView);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (libraryView == null || child == libraryView) {
            super.addView(child, index, params);
        } else {
            libraryView.addView(child, index, params);
        }
    }

    @Override
    public void removeView(View view) {
        if (libraryView != null && view != null && view.getParent() == libraryView) {
            libraryView.removeView(view);
        } else {
            super.removeView(view);
        }
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        if (libraryView != null && view != null && view.getParent() == libraryView) {
            libraryView.updateViewLayout(view, params);
        } else {
            super.updateViewLayout(view, params);
        }
    }

    /** Shows the photo to edit. */
    public void setSourceBitmap(Bitmap bitmap) {
        libraryView.getSource().setImageBitmap(bitmap);
    }

    public void setBrushColor(int color) {
        holder.editor.setBrushColor(color);
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        holder.editor.setBrushDrawingMode(brushDrawingMode);
    }

    public void setOnPhotoEditorListener(PhotoEditorListener listener) {
        holder.listener = listener;
    }

    /** Number of overlays and brush edits that can be undone. */
    public int getAddedViewNumber() {
        return holder.addedViews.size();
    }

    /** Number of undone edits that can be redone. */
    public int getRedoViewNumber() {
        return holder.redoViews.size();
    }
}
