/*
 * Final FeatureObserver subclass that forwards its six constructor arguments to the superclass in
 * the same order and adds no behavior of its own.
 */
package stream.events;

import app.feature.FeatureObserver;

import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi;

import kotlin.jvm.functions.Function1;

public final class ObservableEventSubscriber extends FeatureObserver {
    public ObservableEventSubscriber(
            ObservableApi observableApi,
            boolean invokeNow,
            String[] featureFlagIds,
            Function1 onUpdate,
            Function1 markUsedAs,
            Function1 onDisposable
    ) {
        super(observableApi, invokeNow, featureFlagIds, onUpdate, markUsedAs, onDisposable);
    }
}
