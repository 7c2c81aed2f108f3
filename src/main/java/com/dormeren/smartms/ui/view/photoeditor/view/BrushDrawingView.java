package com.dormeren.smartms.ui.view.photoeditor.view;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Stack;

import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.shape.ShapeAndPaint;

/**
 * The photo editor's brush layer, kept over the library's {@link DrawingView} (which draws the
 * strokes inside the library's PhotoEditorView): {@link #strokes} are the strokes shown, in drawing
 * order, {@link #undoneStrokes} the undone ones, last undone at the end. The editor moves strokes
 * between the two lists and calls {@link #invalidate()}, which brings the library's drawing in line
 * with the lists (its own undo / redo, one stroke at a time). The layer itself is not laid out: it
 * stands for the brush work in the editor's added-view list.
 */
public class BrushDrawingView extends View {
    public final DrawingView drawingView;
    public final ArrayList<BrushStroke> strokes = new ArrayList<>();
    public final ArrayList<BrushStroke> undoneStrokes = new ArrayList<>();
    public BrushDrawingListener brushListener;

    public BrushDrawingView(Context context, DrawingView drawingView, BrushDrawingListener brushListener) {
        super(context);
        this.drawingView = drawingView;
        this.brushListener = brushListener;
    }

    /** Whether touches on the photo draw (brush or eraser) at the moment. */
    public boolean getBrushDrawingMode() {
        return drawingView != null && drawingView.isDrawingEnabled();
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        if (drawingView != null) {
            drawingView.enableDrawing(brushDrawingMode);
        }
    }

    /**
     * Takes a stroke the library's drawing view has just finished into {@link #strokes}; a new
     * stroke ends what could be redone, on both sides. Returns false when the drawing view holds no
     * stroke beyond the known ones (a tap, or the library's own redo while this layer catches up).
     */
    public boolean recordNewStroke() {
        if (drawingView == null) {
            return false;
        }
        Pair<Stack<ShapeAndPaint>, Stack<ShapeAndPaint>> paths = drawingView.getDrawingPath();
        Stack<ShapeAndPaint> drawn = paths.first;
        if (drawn.size() <= strokes.size()) {
            return false;
        }
        strokes.add(new BrushStroke(drawn.peek()));
        undoneStrokes.clear();
        paths.second.clear();
        return true;
    }

    /** Clears every stroke, shown or undone. */
    public void clearStrokes() {
        strokes.clear();
        undoneStrokes.clear();
        if (drawingView != null) {
            drawingView.clearAll();
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // View's own constructor may invalidate before the drawing view is set.
        if (drawingView == null) {
            return;
        }
        Pair<Stack<ShapeAndPaint>, Stack<ShapeAndPaint>> paths = drawingView.getDrawingPath();
        Stack<ShapeAndPaint> drawn = paths.first;
        Stack<ShapeAndPaint> redoable = paths.second;
        while (drawn.size() > strokes.size()) {
            drawingView.undo();
        }
        while (drawn.size() < strokes.size() && !redoable.isEmpty()) {
            drawingView.redo();
        }
        drawingView.invalidate();
    }
}
