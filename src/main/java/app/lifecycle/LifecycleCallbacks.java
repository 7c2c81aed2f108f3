/*
 * Callback set for a hosted component's lifecycle. It covers attaching to an activity with two
 * bundles, view creation, start, resume, pause and stop, destruction of the view and of the
 * component, state restore, and low memory.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface LifecycleCallbacks {
    void attach(Activity activity, Bundle bundle, Bundle bundle2);

    View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    void onCreate(Bundle bundle);

    void onDestroy();

    void onDestroyView();

    void onStop();

    void restoreState(Bundle bundle);

    void onLowMemory();

    void onPause();

    void onResume();

    void onStart();
}
