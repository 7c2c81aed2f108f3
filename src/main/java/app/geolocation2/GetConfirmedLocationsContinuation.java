/*
 * Saved state for GeolocationRepository.getConfirmedLocations. On resumption invokeSuspend stores
 * the value, sets the sign bit of resultLabel, and calls that method again with 0, 0, null, false
 * and itself.
 */
package app.geolocation2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetConfirmedLocationsContinuation extends ContinuationImpl {
    public int resultLabel;

    public final GeolocationRepository repository;

    public Object result;

    public GetConfirmedLocationsContinuation(GeolocationRepository geolocationRepository, Continuation continuation) {
        super(continuation);
        this.repository = geolocationRepository;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.resultLabel |= Integer.MIN_VALUE;
        return repository.getConfirmedLocations(0, 0, null, false, this);
    }
}
