package app.pagetab;

import android.view.View;

/**
 * Click listener that, after handling a click, disables the view and posts a task for it one second later.
 */
public abstract class OnClickHandler implements View.OnClickListener {

    /**
     * Final so subclasses put their work in onDebouncedClick and cannot skip the disabling step.
     */
    @Override
    public final void onClick(View view) {
        onDebouncedClick(view);
        // A disabled view delivers no clicks, so further taps are dropped until it is enabled
        // again.
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 1_000);
    }

    public abstract void onDebouncedClick(View view);
}
