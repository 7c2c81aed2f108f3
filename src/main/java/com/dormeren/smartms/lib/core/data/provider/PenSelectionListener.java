package com.dormeren.smartms.lib.core.data.provider;

/**
 * Item listener of the photo editor's pen row (PenChooserView): it names the editor the chosen pen
 * applies to (the PhotoEditorFragment that set it), which the pen buttons' click handler
 * (PenSizeClickListener) gives the brush size or the eraser.
 */
public final class PenSelectionListener {
    public final Object editor;

    public PenSelectionListener(Object editor) {
        this.editor = editor;
    }
}
