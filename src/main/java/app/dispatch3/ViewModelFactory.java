/*
 * ViewModelProvider factory whose id picks the one view model it can build. Id 0 builds an
 * MdmActivationViewModel from a Bundle held in $args, and any other id builds a
 * MapRepositoryHolder from a GeolocationRepository held in $args. A request for any other class
 * throws IllegalArgumentException.
 */
package app.dispatch3;

import android.os.Bundle;

import app.geolocation.google.GeolocationRepository;
import app.map.MapRepositoryHolder;

public final class ViewModelFactory implements androidx.lifecycle.ViewModelProvider.Factory {
    /**
     * Must match the id, a Bundle for 0 and a GeolocationRepository otherwise, or the cast in
     * create fails.
     */
    public final Object $args;
    public final int id;

    public ViewModelFactory(Object obj, int i) {
        this.id = i;
        this.$args = obj;
    }

    @Override
    public androidx.lifecycle.ViewModel create(Class cls) {
        switch (this.id) {
            case 0:
                // isAssignableFrom accepts a requested class that is MdmActivationViewModel itself
                // or one of its supertypes.
                if (cls.isAssignableFrom(MdmActivationViewModel.class)) {
                    return new MdmActivationViewModel((Bundle) this.$args);
                }
                throw new IllegalArgumentException("Unknown ViewModel class");
            default:
                if (cls.isAssignableFrom(MapRepositoryHolder.class)) {
                    return new MapRepositoryHolder((GeolocationRepository) this.$args);
                }
                throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
