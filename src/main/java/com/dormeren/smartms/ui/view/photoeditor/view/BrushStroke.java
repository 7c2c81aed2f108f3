package com.dormeren.smartms.ui.view.photoeditor.view;

import android.graphics.Paint;

import ja.burhanrashid52.photoeditor.shape.ShapeAndPaint;

/**
 * One finished brush stroke of the photo editor: the shape and paint the library's drawing view
 * recorded for it.
 */
public final class BrushStroke {
    public final ShapeAndPaint shapeAndPaint;

    public BrushStroke(ShapeAndPaint shapeAndPaint) {
        this.shapeAndPaint = shapeAndPaint;
    }

    /** The stroke's paint: colour, width and, for the eraser, the clearing transfer mode. */
    public Paint getPaint() {
        return shapeAndPaint != null ? shapeAndPaint.getPaint() : null;
    }
}
