/*
 * Handles a click on one of a pen chooser's buttons. Buttons 0, 1 and 2 set the editor's brush
 * size to 10, 20 and 30, and every other index switches the editor to its eraser. The editor is
 * reached through the chooser's selection listener: it is cast to PenSelectionListener, and that
 * listener's editor is cast to PhotoEditorFragment. Each click then highlights a pen in the
 * chooser, pens 1 to 3 for the sizes and pen 4 for the eraser.
 */
package com.dormeren.smartms.ui.view.photoeditor.view;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.dormeren.smartms.lib.core.data.provider.PenSelectionListener;

import photoeditor.fragment.PhotoEditorFragment;

public final class PenSizeClickListener implements View.OnClickListener {
    /**
     * Fixed for each button when the listener is created; any index outside 0 to 2 means eraser.
     */
    public final int buttonIndex;
    public final PenChooserView penChooser;

    public PenSizeClickListener(PenChooserView penChooser, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.penChooser = penChooser;
    }

    @Override
    public final void onClick(View v) {
        switch (buttonIndex) {
            case 0: {
                // With no selection listener the brush stays unchanged, but the chooser's
                // highlight still moves to the clicked pen.
                if (penChooser.getOnItemSelectedListener() != null) {
                    ((PhotoEditorFragment) ((PenSelectionListener) penChooser.getOnItemSelectedListener()).editor)
                            .photoEditor.setBrushSize(10);
                }
                penChooser.selectPen(1);
                break;
            }
            case 1: {
                if (penChooser.getOnItemSelectedListener() != null) {
                    ((PhotoEditorFragment) ((PenSelectionListener) penChooser.getOnItemSelectedListener()).editor)
                            .photoEditor.setBrushSize(20);
                }
                penChooser.selectPen(2);
                break;
            }
            case 2: {
                if (penChooser.getOnItemSelectedListener() != null) {
                    ((PhotoEditorFragment) ((PenSelectionListener) penChooser.getOnItemSelectedListener()).editor)
                            .photoEditor.setBrushSize(30);
                }
                penChooser.selectPen(3);
                break;
            }
            default: {
                // Eraser mode.
                if (penChooser.getOnItemSelectedListener() != null) {

                    // The served editor's eraser (DrawingView.brushEraser: CLEAR strokes at the
                    // eraser size), through the fragment's editor holder.
                    ((PhotoEditorFragment) ((PenSelectionListener) penChooser.getOnItemSelectedListener()).editor)
                            .photoEditor.brushEraser();
                }

                penChooser.selectPen(4);
                break;
            }
        }
    }
}
