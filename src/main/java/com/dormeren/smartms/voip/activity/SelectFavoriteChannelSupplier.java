/*
 * Adapts four no-argument callbacks tied to a SelectFavoriteChannelActivity to a Kotlin Function0.
 * The index fixed at construction picks one: 0 the search typing-flow close helper, 1 init-done, 2
 * search click, any other value done-favorite click.
 */
package com.dormeren.smartms.voip.activity;

import kotlin.jvm.functions.Function0;

public final class SelectFavoriteChannelSupplier implements Function0 {

    public final int dispatchIndex;
    public final SelectFavoriteChannelActivity activity;

    public SelectFavoriteChannelSupplier(SelectFavoriteChannelActivity selectFavoriteChannelActivity, int i) {
        this.dispatchIndex = i;
        this.activity = selectFavoriteChannelActivity;
    }

    @Override
    public final Object invoke() {
        // Returns whatever the chosen callback returns.
        switch (dispatchIndex) {
            case 0: {
                return SelectFavoriteChannelActivity$displaySearchView$typingFlow$1.onAwaitCloseClearSearchListener(this.activity);
            }
            case 1: {
                return SelectFavoriteChannelActivity.onInitEventsDone(this.activity);
            }
            case 2: {
                return SelectFavoriteChannelActivity.onSearchButtonClicked(this.activity);
            }
            default: {
                return SelectFavoriteChannelActivity.onDoneFavoriteClicked(this.activity);
            }
        }
    }
}
