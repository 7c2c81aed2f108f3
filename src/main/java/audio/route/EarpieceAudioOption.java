/*
 * Earpiece output option with route id 2 and AudioRoute.EARPIECE, carrying whether it is the
 * active route.
 */
package audio.route;

import audio.AudioRoute;

public final class EarpieceAudioOption extends AudioOption {

    public final AudioRoute route;
    public final boolean isActive;
    /**
     * Set to true by the constructor, so in practice equality and hashing depend only on isActive.
     */
    public final boolean exists;

    public EarpieceAudioOption(final boolean selected) {
        isActive = selected;
        exists = true;
        route = AudioRoute.EARPIECE;
    }

    @Override
    public int getRouteId() {
        return 2;
    }

    @Override
    public AudioRoute getRoute() {
        return route;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EarpieceAudioOption)) return false;
        EarpieceAudioOption earpiece = (EarpieceAudioOption) other;

        // route is not compared, because every instance holds EARPIECE.
        if (isActive != earpiece.isActive) return false;
        if (exists != earpiece.exists) return false;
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
        return "UiEarpieceAudioOption(isEarpieceActive=" + isActive + ", isEarpieceExist=" + exists + ")";
    }

}
