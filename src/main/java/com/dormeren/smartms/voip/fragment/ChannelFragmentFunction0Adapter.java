/*
 * Implements Kotlin's no-argument function type, letting one class stand for seven
 * ChannelFragmentKt callbacks. caseIndex is fixed at construction and chooses which callback runs.
 * invoke passes the stored fragment to that callback and returns whatever it returns.
 */
package com.dormeren.smartms.voip.fragment;

import kotlin.jvm.functions.Function0;

public final class ChannelFragmentFunction0Adapter implements Function0 {
    /**
     * Values 0 to 5 pick an explicit branch; every other value, negatives included, falls to
     * onSearchButtonClick.
     */
    public final int caseIndex;
    public final ChannelFragmentKt channelFragment;

    public ChannelFragmentFunction0Adapter(ChannelFragmentKt fragment, int i) {
        this.caseIndex = i;
        this.channelFragment = fragment;
    }

    // Dispatches to the ChannelFragmentKt callback selected by caseIndex
    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                // Case 0 calls a method on ChannelFragmentKt$displaySearchView$typingFlow$1 rather
                // than on ChannelFragmentKt itself.
                return ChannelFragmentKt$displaySearchView$typingFlow$1.clearSearchListener(this.channelFragment);
            case 1:
                return ChannelFragmentKt.onFavoriteButtonClick(this.channelFragment);
            case 2:
                return ChannelFragmentKt.onRenvaVelRequestButtonClick(this.channelFragment);
            case 3:
                return ChannelFragmentKt.onDirectModeButtonClick(this.channelFragment);
            case 4:
                return ChannelFragmentKt.onDirectModeDeactivated(this.channelFragment);
            case 5:
                return ChannelFragmentKt.refreshChannelListAction(this.channelFragment);
            default:
                // Catch-all branch, reached for caseIndex 6 or any value outside 0 to 5.
                return ChannelFragmentKt.onSearchButtonClick(this.channelFragment);
        }
    }
}
