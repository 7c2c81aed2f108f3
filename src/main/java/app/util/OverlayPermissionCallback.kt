/*
 * Serves as an Intent result callback that ignores the intent and reports whether the activity may
 * currently draw overlays; every kind value gives the same check.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.provider.Settings

public class OverlayPermissionCallback(
  private val result: Function1<Boolean, Unit>,
  private val activity: Activity,
  private val kind: Int
): Function1<Intent, Unit> {
  public override fun invoke(it: Intent) {
    when (kind) {
      0 -> {
        result(Settings.canDrawOverlays(activity))
      }
      else -> {
        result(Settings.canDrawOverlays(activity))
      }
    }
  }
}
