/*
 * Helper bound to a host object that keeps an activity awake, builds an English Geocoder, finds
 * the newest last-known location and registers a back-press callback once. registered is set only
 * by registerBackCallback, and only when backHandlingEnabled is true, and getLastKnownLocation
 * returns null until then. host and backCallback must be set before use: createGeocoder needs host
 * to be a Context, registerBackCallback needs a Fragment, and the location lookup accepts either.
 */
package app.dispatch6;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.core.content.ContextCompat;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ScreenHelper {
    public static final int DEFAULT_STATE = 0;

    /**
     * Keeps the activity's screen on while it is shown (true), or lets it turn off again (false).
     */
    public static void keepActivityAwake(android.app.Activity activity, boolean keepAwake) {
        if (keepAwake) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    public boolean registered;
    public boolean backHandlingEnabled;
    public Object host;
    public Object backCallback;

    /**
     * host must be a Context here; a Fragment host fails this cast.
     */
    public Geocoder createGeocoder() {
        return new Geocoder((Context) this.host, Locale.ENGLISH);
    }

    public Location getLastKnownLocation() {
        // Returns null until registerBackCallback has set registered.
        if (!this.registered) {
            return null;
        }
        // A Fragment host gives its own context, which is null when the fragment is not attached.
        Context context = this.host instanceof Fragment ? ((Fragment) this.host).getContext() : (Context) this.host;
        if (context == null) {
            return null;
        }
        // Either coarse or fine location permission is enough; with neither granted the method
        // falls through to the last return null.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService("location");
            if (locationManager == null) {
                return null;
            }
            List<String> providers = null;
            try {
                // Asks only for enabled providers; a failure is swallowed and ends the lookup with
                // null, as if there were none.
                providers = locationManager.getProviders(true);
            } catch (Exception e) {
            }
            if (providers == null) {
                return null;
            }
            ArrayList<Location> arrayList = new ArrayList<>();
            for (String str : providers) {
                try {
                    // Each provider is queried on its own, so one that throws is skipped instead
                    // of ending the search.
                    Location lastKnownLocation = locationManager.getLastKnownLocation(str);
                    if (lastKnownLocation != null) {
                        arrayList.add(lastKnownLocation);
                    }
                } catch (SecurityException e) {
                } catch (Exception e) {
                }
            }
            // Keeps the fix with the largest getTime; starting at -1 lets even a time of 0 win.
            // Example: fixes at 1000 and 5000 return the 5000 one, and no fixes return null.
            long j = -1;
            Location location2 = null;
            for (Location location3 : arrayList) {
                if (location3.getTime() > j) {
                    j = location3.getTime();
                    location2 = location3;
                }
            }
            return location2;
        }
        return null;
    }

    public void registerBackCallback() {
        // Acts once: calls after registration, and every call while back handling is disabled,
        // return without effect.
        if (this.registered || !this.backHandlingEnabled) {
            return;
        }
        Fragment fragment = (Fragment) this.host;
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
            if (onBackPressedDispatcher != null) {
                // Using the fragment as lifecycle owner lets the dispatcher drop the callback when
                // the fragment is destroyed.
                onBackPressedDispatcher.addCallback(fragment, (OnBackPressedCallback) this.backCallback);
            }
        }
        // Set even when no activity or dispatcher was found, so a later call does not retry.
        this.registered = true;
    }
}
