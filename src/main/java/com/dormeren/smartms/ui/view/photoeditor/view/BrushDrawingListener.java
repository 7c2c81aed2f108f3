package com.dormeren.smartms.ui.view.photoeditor.view;

/**
 * Told by a {@link BrushDrawingView} about its strokes; the photo editor's holder
 * (editor.PhotoEditorHolder) implements it and keeps the editor's added-view and redo lists in
 * step with the brush layer.
 */
public interface BrushDrawingListener {

    /**
     * An undone stroke was drawn again (the editor's redo of brush work): the brush layer counts as
     * added once more.
     */
    void onBrushRedone(BrushDrawingView brushDrawingView);
}
