/*
 * A callback contract for contact state. State updates take a success callback and an error
 * callback that is given an AudioOption. It also covers refreshing, turning a filter on or off per
 * AudioOption, and loading-state changes.
 */
package contact.listener;

import audio.route.AudioOption;
import calling.ui.BaseCallback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface ContactStateListener extends BaseCallback {
    void onStateUpdated(Function0<kotlin.Unit> success, Function1<? super AudioOption, kotlin.Unit> error);

    void onRefresh();

    void onFilterChanged(AudioOption type, boolean enable);

    void onLoadingChanged(boolean loading);
}
