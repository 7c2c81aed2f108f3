/*
 * Single-method contract for objects that are handed a View to bind.
 */
package app.network;

import android.view.View;

public interface ViewBinder {
   void bindView(View view);
}
