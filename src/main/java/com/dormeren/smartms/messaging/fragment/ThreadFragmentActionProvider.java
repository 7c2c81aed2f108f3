/*
 * Turns each thread-fragment action into a parameterless callback chosen by code, and returns
 * whatever the matching static handler on ThreadFragmentKt returns. Codes 0 to 5 map to voice
 * call, cancel delete mode, delete selected, menu, video streaming and new message, and any other
 * code opens search from the bottom bar.
 */
package com.dormeren.smartms.messaging.fragment;

import kotlin.jvm.functions.Function0;

public final class ThreadFragmentActionProvider implements Function0 {

    public final int type;
    public final ThreadFragmentKt threadFragment;

    /**
     * The code is fixed at construction, so each instance always runs the same action.
     */
    public ThreadFragmentActionProvider(ThreadFragmentKt threadFragmentKt, int i) {
        this.type = i;
        this.threadFragment = threadFragmentKt;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return ThreadFragmentKt.onVoipCallButtonClicked(this.threadFragment);
            case 1:
                return ThreadFragmentKt.onCancelDeleteModeClicked(this.threadFragment);
            case 2:
                return ThreadFragmentKt.onDeleteSelectedConversationsClicked(this.threadFragment);
            case 3:
                return ThreadFragmentKt.onMenuButtonClicked(this.threadFragment);
            case 4:
                return ThreadFragmentKt.onVideoStreamingButtonClicked(this.threadFragment);
            case 5:
                return ThreadFragmentKt.onNewMessageButtonClicked(this.threadFragment);
            default:
                return ThreadFragmentKt.openSearchFromBottomBar(this.threadFragment);
        }
    }
}
