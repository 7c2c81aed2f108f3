/*
 * Saved state for GeolocationRepository.getPendingLocations. When resumed, invokeSuspend stores
 * the incoming value, sets the sign bit of resultLabel, and re-enters getPendingLocations with
 * itself as the only argument.
 */
package app.geolocation2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetPendingLocationsContinuation extends ContinuationImpl {
    public int resultLabel;

    public final GeolocationRepository repository;

    public Object result;

    public GetPendingLocationsContinuation(GeolocationRepository geolocationRepository, Continuation continuation) {
        super(continuation);
        this.repository = geolocationRepository;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.resultLabel |= Integer.MIN_VALUE;
        return repository.getPendingLocations(this);
    }
}
