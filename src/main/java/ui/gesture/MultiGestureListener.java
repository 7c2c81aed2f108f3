/*
 * One gesture listener serves many unrelated views by switching on an integer type fixed at
 * construction and casting target to the class that type expects. The pairs are: 0
 * TouchGestureController, 1 TouchImageView, 2 ViewTouchListener, 3 ImageZoomAttacher, 4 and 5 the
 * clans FloatingActionButton and Label, 6 and 7 the floating-menu FloatingActionButton and Label,
 * and 8 FloatingCameraPreview. A mismatched pair throws ClassCastException on the first gesture
 * that type handles. A type that a callback does not handle falls through to the
 * SimpleOnGestureListener default.
 */
package ui.gesture;

import app.util.CommonUtil;
import app.util.UiHelpers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.Label;
import com.dormeren.smartms.ui.view.FlingRunnable;
import com.dormeren.smartms.ui.view.TouchImageView;
import com.dormeren.smartms.ui.view.TouchState;
import com.dormeren.smartms.ui.view.ZoomAnimator;
import com.dormeren.smartms.ui.view.photoeditor.view.PhotoEditorListener;
import com.dormeren.smartms.ui.view.photoeditor.view.ViewTouchListener;
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview;

import app.download.HttpUploadConnection;
import editor.PhotoEditorHolder;
import photoeditor.fragment.PhotoEditorFragment;
import zoom.ImageZoomAttacher;

public final class MultiGestureListener extends GestureDetector.SimpleOnGestureListener {

  /**
   * Selects the branch in every callback; it must match the class of target.
   */
  private final int type;
  private final Object target;

  public MultiGestureListener(Object target,int type) {
      this.type = type;
      this.target = target;
  }

  @Override
  public boolean onDoubleTap(MotionEvent event) {
    switch (type) {
        case 0:
        // Stores where the double tap happened and sets tapState to 1, which
        // TouchGestureController.isDoubleTapActive then reports as true.
        TouchGestureController controller = (TouchGestureController) target;
        controller.doubleTapX = event.getX();
        controller.doubleTapY = event.getY();
        controller.tapState = 1;
        return true;
          case 1:
        TouchImageView imageView = (TouchImageView) target;
        // Zooms only while the image is idle; returning false otherwise reports the double tap as
        // not handled.
        if (imageView.getState() == TouchState.NONE) {
            // Toggles between extremes, for example normalized 1.0 with min 1.0 and max 3.0
            // animates to 3.0, and any other scale animates back to min, centred on the tap point.
            double targetZoom = UiHelpers.isDoubleEqual(imageView.getNormalizedScale(), imageView.getMinScale()) ? imageView.getMaxScale() : imageView.getMinScale();
            imageView.postOnAnimation(new ZoomAnimator(imageView, targetZoom, event.getX(), event.getY(), false));
            return true;
        }
        return false;
          case 8:
        FloatingCameraPreview preview = (FloatingCameraPreview) target;
        preview.onFullscreenClicked();
        return true;
      default:
        return super.onDoubleTap(event);
    }
  }

  @Override
  public boolean onDown(MotionEvent event) {
      // View tag key under which a button keeps its label
      int tag = 2131362890;
    // Button types 4 and 6 find their label through the view tag and notify it before the button.
    // Label types 5 and 7 notify themselves and then their linked button, so a press on either
    // notifies both.
    switch (type) {
        case 4:
            FloatingActionButton fab = (FloatingActionButton) target;
            Label fabLabel = (Label) fab.getTag(tag);
            if (fabLabel != null) {
                fabLabel.c();
            }
            fab.i();
            // After break, the method returns the default result instead of claiming the event.
            break;
          case 5:
            Label label = (Label) target;
            label.c();
            if (label.m != null) {
                label.m.i();
            }
            break;
          case 6:
            com.dormeren.smartms.mybusiness.view.floatingmenu.FloatingActionButton menuFab =
                    (com.dormeren.smartms.mybusiness.view.floatingmenu.FloatingActionButton) target;
            com.dormeren.smartms.mybusiness.view.floatingmenu.Label menuFabLabel = (com.dormeren.smartms.mybusiness.view.floatingmenu.Label) menuFab.getTag(tag);
            if (menuFabLabel != null) {
                menuFabLabel.onActionDown();
            }
            menuFab.onActionDown();
            break;
          case 7:
            com.dormeren.smartms.mybusiness.view.floatingmenu.Label menuLabel = (com.dormeren.smartms.mybusiness.view.floatingmenu.Label) target;
            menuLabel.onActionDown();
            if (menuLabel.actionButton != null) {
                menuLabel.actionButton.onActionDown();
            }
            break;
          case 8:
            // Claims the down event, since GestureDetector.onTouchEvent returns this value for a
            // down and a view that returns false then stops getting the rest of the gesture,
            // double taps included.
            return true;
        default:
            return super.onDown(event);
    }
    return super.onDown(event);
  }

  @Override
  public void onLongPress(MotionEvent event) {
    switch (type) {
        case 1:
            TouchImageView imageView = (TouchImageView) target;
            // Turns a long press on the zoomable image into a normal view long click.
            imageView.performLongClick();
            return;
        case 2:
            super.onLongPress(event);
            return;
          case 3:
            ImageZoomAttacher attacher = (ImageZoomAttacher) target;
            // The long press is forwarded only when the attacher has a listener; otherwise it is
            // dropped.
            if (attacher.longClickListener != null) {
                attacher.longClickListener.onLongClick(attacher.view);
            }
            return;
        default:
            super.onLongPress(event);
            break;
    }
    return;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      switch (type) {
          case 1:
              TouchImageView imageView = (TouchImageView) target;
              // Stops any running fling first, by setting the view state to NONE and
              // force-finishing its OverScroller, so the previous fling stops before a new
              // FlingRunnable is posted.
              if (imageView.getFling() != null) {
                  FlingRunnable fling = imageView.getFling();
                  if (fling.scroller != null) {
                      fling.view.setState(TouchState.NONE);
                      ((OverScroller) (fling.scroller.overScroller)).forceFinished(true);
                  }
              }
              // Velocities are truncated to whole pixels per second before the new fling starts.
              imageView.setFling(new FlingRunnable(imageView, (int) velocityX, (int) velocityY));
              imageView.postOnAnimation(imageView.getFling());
              break;
          case 3:
              // Type 3 reports flings as not handled.
              return false;
          default:
              return super.onFling(e1, e2, velocityX, velocityY);
      }
      return super.onFling(e1, e2, velocityX, velocityY);
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent event) {
      switch (type) {
          case 1:
              // Uses the confirmed callback so a click fires only once the detector has ruled out
              // a double tap.
              return ((TouchImageView) target).performClick();
          default:
              return super.onSingleTapConfirmed(event);
      }
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
      // View tag key under which a button keeps its label
      int tag = 2131362890;
      switch (type) {
          case 2:
              ViewTouchListener touchListener = (ViewTouchListener) target;
              if (touchListener.editorState != null) {
                  HttpUploadConnection editorState = touchListener.editorState;
                  // Reads the tapped text view's current text and colour so the editor can start
                  // from them.
                  TextView textView = (TextView) editorState.primary;
                  String text = textView.getText().toString();
                  int textColor = textView.getCurrentTextColor();
                  PhotoEditorListener listener = ((PhotoEditorHolder)editorState.aux).listener;
                  if (listener != null) {
                      // Switch the editor into text editing for the tapped text
                      PhotoEditorFragment fragment = (PhotoEditorFragment)listener;
                      fragment.editMode = 1;
                      fragment.editorView.setBrushDrawingMode(false);
                      fragment.brushItem.setIcon(2131231505);
                      fragment.textInput.setVisibility(View.VISIBLE);
                      fragment.textInput.setText(text);
                      fragment.textInput.setTextColor(textColor);
                      fragment.textInput.requestFocus();
                      // The original view is kept and hidden while its text is edited in the input
                      // field.
                      fragment.editingTextView = (View) editorState.holder;
                      fragment.editingTextView.setVisibility(View.INVISIBLE);
                      // The keyboard is shown only while the fragment still has a context.
                      if (fragment.getContext() != null) {
                          CommonUtil.showKeyboard(fragment.getContext(), fragment.textInput);
                      }
                      fragment.textItem.setIcon(2131231513);
                      if (fragment.colorPicker.getVisibility() == View.INVISIBLE) {
                          fragment.colorPicker.setVisibility(View.VISIBLE);
                      }
                      fragment.toolbar.setNavigationIcon(2131231504);
                  }
              }
              // Type 2 claims the tap even when there is no editor state or listener.
              return true;
            case 4:
                // Release mirrors onDown: the label from the view tag is notified first, then the
                // button, and the default result is returned.
                FloatingActionButton fab = (FloatingActionButton) target;
                Label fabLabel = (Label) fab.getTag(tag);
                if (fabLabel != null) {
                    fabLabel.d();
                }
                fab.j();
                return super.onSingleTapUp(event);
            // A tap on a label releases the label and then its linked button.
            case 5:
        Label label = (Label) target;
        label.d();
        if (label.m != null) {
            label.m.j();
        }
        return super.onSingleTapUp(event);
            case 6:
                com.dormeren.smartms.mybusiness.view.floatingmenu.FloatingActionButton menuFab =
                        (com.dormeren.smartms.mybusiness.view.floatingmenu.FloatingActionButton) target;
                com.dormeren.smartms.mybusiness.view.floatingmenu.Label menuFabLabel = (com.dormeren.smartms.mybusiness.view.floatingmenu.Label) menuFab.getTag(tag);
                if (menuFabLabel != null) {
                    menuFabLabel.onActionUp();
                }
                // Release is sent to the button after its label, as in onDown.
                menuFab.onActionUp();
                return super.onSingleTapUp(event);
            case 7:
                com.dormeren.smartms.mybusiness.view.floatingmenu.Label menuLabel = (com.dormeren.smartms.mybusiness.view.floatingmenu.Label) target;
                menuLabel.onActionUp();
                if (menuLabel.actionButton != null) {
                    menuLabel.actionButton.onActionUp();
                }
                return super.onSingleTapUp(event);
          default:
            return super.onSingleTapUp(event);
      }
  }

}
