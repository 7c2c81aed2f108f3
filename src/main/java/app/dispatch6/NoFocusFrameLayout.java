/*
 * A FrameLayout that ignores clearFocus while INVISIBLE (visibility 4); visible or GONE layouts
 * clear focus normally.
 */
package app.dispatch6;

import android.content.Context;
import android.widget.FrameLayout;

public final class NoFocusFrameLayout extends FrameLayout {
  public NoFocusFrameLayout(Context context) {
    super(context);
  }

  @Override // android.view.View
  public final void clearFocus() {
    if (getVisibility() != 4) {
      super.clearFocus();
    }
  }
}
