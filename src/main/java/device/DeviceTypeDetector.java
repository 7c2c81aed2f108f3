/*
 * Classifies the device as 3 (TV), 1 (phone), 2 (tablet) or 4 (unknown). The Fire TV feature flag
 * and the television UI mode are checked first. Next comes the configured smallest screen width.
 * Only when that is undefined does it measure the physical screen diagonal.
 */
package device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DeviceTypeDetector {
    public final Context context;

    public DeviceTypeDetector(Context context) {
        this.context = context;
    }

    public final int getDeviceType() {
        Context context = this.context;
        if (context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            return 3;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(
                Context.UI_MODE_SERVICE);
        // A null UiModeManager skips the TV check.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return 3;
        }

        final int UNKNOWN = 4;
        final int PHONE = 1;
        final int TABLET = 2;

        int mode;
        int smallestScreenWdpCngConfiguration = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestScreenWdpCngConfiguration == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            mode = UNKNOWN;
        } else {
            // A smallest width below 600 dp counts as a phone. For example, 411 dp gives 1 and 800
            // dp gives 2.
            mode = smallestScreenWdpCngConfiguration < 600 ? PHONE : TABLET;
        }

        if (mode == UNKNOWN) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (wm != null) {
                DisplayMetrics metrics = new DisplayMetrics();

                wm.getDefaultDisplay().getRealMetrics(metrics);

                // Pixels divided by dots per inch gives inches. For example, 1080 by 2400 pixels
                // at 420 dpi is about 2.57 by 5.71 inches, a diagonal of about 6.27, so the result
                // is 1.
                double widthInches = (double) metrics.widthPixels / metrics.xdpi;
                double heightInches = (double) metrics.heightPixels / metrics.ydpi;

                double screenDiagonal = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

                // A diagonal below 3 inches or above 18 inches, or a null WindowManager, leaves
                // the result at 4.
                if (screenDiagonal >= 3.0 && screenDiagonal <= 6.9) {
                    mode = PHONE;
                } else if (screenDiagonal > 6.9 && screenDiagonal <= 18.0) {
                    mode = TABLET;
                }
            }
        }

        return mode;
    }
}
