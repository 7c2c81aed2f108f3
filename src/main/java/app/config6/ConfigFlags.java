/*
 * Exposes two device-layout booleans read once from application resources when the class first
 * loads, so the application context must exist before any field is first accessed.
 */
package app.config6;

import android.content.res.Resources;

import com.dormeren.smartms.R;

import com.dormeren.smartms.MainApplication;

public abstract class ConfigFlags {
   static {
      // The value is read but not kept.
      MainApplication.getContext().getResources().getInteger(R.integer.smartms_max_attachment_count);
   }

   public static final boolean isTablet = MainApplication.getContext().getResources().getBoolean(R.bool.is_tablet);
   public static final boolean isLandscape = MainApplication.getContext().getResources().getBoolean(R.bool.is_landscape);
}
