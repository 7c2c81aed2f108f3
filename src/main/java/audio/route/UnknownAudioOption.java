/*
 * Shared fallback option for an unknown route, with id -1 and AudioRoute.UNKNOWN; it has no state
 * and keeps identity equality.
 */
package audio.route;

import audio.AudioRoute;

public final class UnknownAudioOption extends AudioOption {

    public static final UnknownAudioOption INSTANCE = new UnknownAudioOption();

    public static final AudioRoute ROUTE = AudioRoute.UNKNOWN;

    @Override
    public int getRouteId() {
        return -1;
    }

    @Override
    public AudioRoute getRoute() {
        return ROUTE;
    }

}
