package stream.events;

import app.feature.FeatureObserver;

import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi;

import lm.b_2;

/**
 * Adds nothing to FeatureObserver; every argument is passed through in the same order.
 */
public final class ObservableEventSubscriber extends FeatureObserver {
    public ObservableEventSubscriber(
            ObservableApi observableApi,
            boolean invokeNow,
            String[] featureFlagIds,
            b_2 onUpdate,
            b_2 markUsedAs,
            b_2 onDisposable
    ) {
        super(observableApi, invokeNow, featureFlagIds, onUpdate, markUsedAs, onDisposable);
    }
}
