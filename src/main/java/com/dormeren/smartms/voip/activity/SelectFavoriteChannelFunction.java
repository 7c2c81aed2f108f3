/*
 * Adapts static callbacks of SelectFavoriteChannelActivity to a Kotlin one-argument function. The
 * index fixed at construction picks the callback, and invoke casts the argument to the type that
 * callback takes.
 */
package com.dormeren.smartms.voip.activity;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SelectFavoriteChannelFunction implements Function1 {

    /**
     * Values 0 to 5 pick the numbered cases; any other value falls to onVoipChannelsLoaded.
     */
    public final int dispatchIndex;
    public final SelectFavoriteChannelActivity activity;

    public SelectFavoriteChannelFunction(SelectFavoriteChannelActivity selectFavoriteChannelActivity, int i) {
        this.dispatchIndex = i;
        this.activity = selectFavoriteChannelActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each case casts the argument to its callback's type, so a wrong type throws
        // ClassCastException; cases 0 and 1 unbox an Integer or a Long, and a null there throws
        // NullPointerException.
        switch (dispatchIndex) {
            case 0: {
                int intValue = ((Integer) obj).intValue();
                return SelectFavoriteChannelActivity.onSelectorCountChanged(this.activity, intValue);
            }
            case 1: {
                long longValue = ((Long) obj).longValue();
                return SelectFavoriteChannelActivity.checkCanEditChannel(this.activity, longValue);
            }
            case 2: {
                return SelectFavoriteChannelActivity.onChannelClicked(this.activity, (STWVoipChannel) obj);
            }
            case 3: {
                return SelectFavoriteChannelActivity.onChannelLongClicked(this.activity, (STWVoipChannel) obj);
            }
            case 4: {
                return SelectFavoriteChannelActivity.onEmergencyButtonClicked(this.activity, (STWVoipChannel) obj);
            }
            case 5: {
                return SelectFavoriteChannelActivity.onSaveFavoriteResult(this.activity, (ApiResult) obj);
            }
            default: {
                return SelectFavoriteChannelActivity.onVoipChannelsLoaded(this.activity, (List) obj);
            }
        }
    }
}
