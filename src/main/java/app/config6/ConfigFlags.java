package app.config6;

import android.content.res.Resources;

import com.dormeren.smartms.R;

import app.location.filter.LocationFilter;

/**
 * Both flags are read once, when the class loads, from the cached resources; they keep their
 * values for the rest of the process.
 */
public abstract class ConfigFlags {
   static {
      // The value is read but not kept.
      ((Resources) LocationFilter.getCached().value).getInteger(R.integer.smartms_max_attachment_count);
   }

   public static final boolean isTablet = ((Resources) LocationFilter.getCached().value).getBoolean(R.bool.is_tablet);
   public static final boolean isLandscape = ((Resources) LocationFilter.getCached().value).getBoolean(R.bool.is_landscape);
}
