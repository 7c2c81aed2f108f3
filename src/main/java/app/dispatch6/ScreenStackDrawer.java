/*
 * Pairs a fixed ScreenStack with mutable canvas, drawing-time and source-view fields that callers
 * fill in.
 */
package app.dispatch6;

import android.graphics.Canvas;
import android.view.View;

import com.swmansion.rnscreens.ScreenStack;

public final class ScreenStackDrawer {
  public Canvas canvas;
  public long drawingTime;
  public final ScreenStack stack;
  public View sourceView;

  public ScreenStackDrawer(ScreenStack screenStack) {
    this.stack = screenStack;
  }
}
