/*
 * Common base for audio output choices, each giving a numeric route id and an AudioRoute value.
 */
package audio.route;

import audio.AudioRoute;

public abstract class AudioOption {

    public abstract int getRouteId();

    public abstract AudioRoute getRoute();
}
