/*
 * Headset output option with route id 3 and AudioRoute.HEADSET, carrying whether it is the active
 * route.
 */
package audio.route;

import audio.AudioRoute;

public final class HeadsetAudioOption extends AudioOption {

    public final AudioRoute route;
    public final boolean isActive;
    /**
     * Set to true by the constructor, so in practice equality and hashing depend only on isActive.
     */
    public final boolean exists;

    public HeadsetAudioOption(boolean isHeadsetActive) {
        this.isActive = isHeadsetActive;
        exists = true;
        route = AudioRoute.HEADSET;
    }

    @Override
    public int getRouteId() {
        return 3;
    }

    @Override
    public AudioRoute getRoute() {
        return route;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof HeadsetAudioOption)) return false;
        HeadsetAudioOption headset = (HeadsetAudioOption) other;

        // route is not compared, because every instance holds HEADSET.
        if (isActive != headset.isActive) return false;
        if (exists != headset.exists) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = Boolean.hashCode(isActive);
        result = 31 * result + Boolean.hashCode(exists);
        return result;
    }

    @Override
    public String toString() {
        return "UiHeadsetAudioOption(" +
                "isHeadsetActive=" + isActive + ", " +
                "isHeadsetExist=" + exists +
                ")";
    }

}
