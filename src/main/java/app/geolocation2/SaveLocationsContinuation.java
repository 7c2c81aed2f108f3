/*
 * Saved state for GeolocationRepository.saveLocations. When resumed, invokeSuspend stores the
 * incoming value, sets the sign bit of resultLabel, and re-enters saveLocations with a null first
 * argument and itself.
 */
package app.geolocation2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveLocationsContinuation extends ContinuationImpl {
    public int resultLabel;

    public final GeolocationRepository repository;

    public Object result;

    public SaveLocationsContinuation(GeolocationRepository geolocationRepository, Continuation continuation) {
        super(continuation);
        this.repository = geolocationRepository;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.resultLabel |= Integer.MIN_VALUE;
        return repository.saveLocations(null, this);
    }
}
