/*
 * Adapts a ProcessListFragment to PresenterCallback by holding it as presenter; no methods are
 * declared here.
 */
package app.mybusiness2;

import app.mybusiness.listeners.PresenterCallback;

public final class PresenterListener implements PresenterCallback {
    public final ProcessListFragment presenter;

    public PresenterListener(ProcessListFragment processListFragment) {
        this.presenter = processListFragment;
    }
}
