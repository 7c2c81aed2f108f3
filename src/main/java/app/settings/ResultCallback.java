/*
 * Forwards each observed event, cast to MainEvent, to the fragment's handleEvent; any other type
 * fails with ClassCastException.
 */
package app.settings;

import events.EventObserver;
import events.MainEvent;

public final class ResultCallback extends EventObserver {

    public final BaseFragment fragment;

    public ResultCallback(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override // events.EventObserver
    public final void onChanged(Object obj) {
        MainEvent mainEvent = (MainEvent) obj;
        this.fragment.handleEvent(mainEvent);
    }
}
