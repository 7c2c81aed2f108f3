/*
 * Deferred phase-2 step that asks the holder's callbacks for a view, built from the stored
 * inflater, parent and saved state. It then makes that view the only child of the container.
 */
package app.lifecycle;

import Dh.BaseRequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class ViewInflateTask implements LifecycleTask {
    public final BaseRequest holder;
    public final FrameLayout container;
    public final LayoutInflater inflater;
    public final ViewGroup parent;
    public final Bundle savedState;

    public ViewInflateTask(BaseRequest holder2, FrameLayout frameLayout, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.holder = holder2;
        this.container = frameLayout;
        this.inflater = layoutInflater;
        this.parent = viewGroup;
        this.savedState = bundle;
    }

    @Override
    public final int getPhase() {
        return 2;
    }

    @Override
    public final void execute() {
        // Clearing first means a second run replaces the earlier view instead of adding a new one
        // beside it.
        this.container.removeAllViews();
        this.container.addView(((LifecycleCallbacks) this.holder.callbacks).createView(this.inflater, this.parent, this.savedState));
    }
}
