package editor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import com.dormeren.smartms.ui.view.photoeditor.view.BrushDrawingListener;
import com.dormeren.smartms.ui.view.photoeditor.view.BrushDrawingView;
import com.dormeren.smartms.ui.view.photoeditor.view.PhotoEditorListener;
import com.dormeren.smartms.ui.view.photoeditor.view.PhotoEditorView;

import java.util.ArrayList;

import ja.burhanrashid52.photoeditor.BrushViewChangeListener;
import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditor;

import photoeditor.fragment.PhotoEditorFragment;

/**
 * The photo editor's state, over the library's {@link PhotoEditor}: the text overlays and the brush
 * layer the user added, in order ({@link #addedViews}), the ones undone ({@link #redoViews}), the
 * brush layer over the library's drawing view, and the listener told about changes (the
 * PhotoEditorFragment). The library draws and saves; the overlays are added by the fragment into
 * {@link #parentView}, which places them in the library's view.
 */
public final class PhotoEditorHolder implements BrushDrawingListener {
    public final Context context;
    public final PhotoEditorView parentView;
    /** The photo being edited (the library view's source image). */
    public final ImageView sourceImage;
    public final PhotoEditor editor;
    public final BrushDrawingView brushDrawingView;
    public final ArrayList<View> addedViews = new ArrayList<>();
    public final ArrayList<View> redoViews = new ArrayList<>();
    public PhotoEditorListener listener;
    /** Typeface of new text overlays; null keeps the layout's own. */
    public Typeface typeface;
    /** Whether text overlays may be pinch-scaled and rotated (the library's default: yes). */
    public boolean zoomable = true;

    public PhotoEditorHolder(Context context, PhotoEditorView parentView,
                             ja.burhanrashid52.photoeditor.PhotoEditorView libraryView) {
        this.context = context;
        this.parentView = parentView;
        this.sourceImage = libraryView.getSource();
        this.editor = new PhotoEditor.Builder(context, libraryView)
                .setPinchTextScalable(zoomable)
                .build();
        // The library view's brush drawing is one of its children.
        DrawingView drawingView = null;
        for (int i = 0; i < libraryView.getChildCount(); i++) {
            if (libraryView.getChildAt(i) instanceof DrawingView) {
                drawingView = (DrawingView) libraryView.getChildAt(i);
            }
        }
        this.brushDrawingView = new BrushDrawingView(context, drawingView, this);
        // Strokes are counted here (the editor's undo / redo covers overlays and strokes together).
        if (drawingView != null) {
            drawingView.setBrushViewChangeListener(new StrokeListener());
        }
    }

    public void setBrushSize(float size) {
        editor.setBrushSize(size);
    }

    /** Turns drawing on with the eraser (strokes clear what is under them). */
    public void brushEraser() {
        editor.brushEraser();
    }

    /** Removes every text overlay and every stroke, with nothing left to redo. */
    public void clearAllViews() {
        for (View view : addedViews) {
            if (!(view instanceof BrushDrawingView)) {
                parentView.removeView(view);
            }
        }
        for (View view : redoViews) {
            if (!(view instanceof BrushDrawingView) && view.getParent() != null) {
                parentView.removeView(view);
            }
        }
        addedViews.clear();
        redoViews.clear();
        brushDrawingView.clearStrokes();
        editor.clearAllViews();
    }

    /** A stroke or the brush layer came (back) into the picture: it counts as the latest edit. */
    private void onBrushAdded() {
        if (!redoViews.isEmpty()) {
            redoViews.remove(redoViews.size() - 1);
        }
        addedViews.add(brushDrawingView);
        if (listener instanceof PhotoEditorFragment) {
            ((PhotoEditorFragment) listener).onEditsChanged();
        }
    }

    @Override
    public void onBrushRedone(BrushDrawingView view) {
        onBrushAdded();
    }

    /** The library drawing view's listener: counts each finished stroke as an edit. */
    private final class StrokeListener implements BrushViewChangeListener {
        @Override
        public void onViewAdd(DrawingView drawingView) {
            // Called when a touch on the drawing ends, and by the drawing view's own redo; only a
            // stroke the brush layer did not know yet is a new edit.
            if (brushDrawingView.recordNewStroke()) {
                onBrushAdded();
            }
        }

        @Override
        public void onViewRemoved(DrawingView drawingView) {
            // The drawing view's undo: the editor has already moved the stroke and the brush layer.
        }

        @Override
        public void onStartDrawing() {
        }

        @Override
        public void onStopDrawing() {
        }
    }
}
