/*
 * Speaker output option with route id 1 and AudioRoute.SPEAKER, carrying whether it is the active
 * route.
 */
package audio.route;

import audio.AudioRoute;

public final class SpeakerAudioOption extends AudioOption {

    public final AudioRoute route;
    public final boolean isActive;
    /**
     * Set to true by the constructor, so in practice equality and hashing depend only on isActive.
     */
    public final boolean exists;

    public SpeakerAudioOption(boolean isSpeakerActive) {
        this.isActive = isSpeakerActive;
        exists = true;
        route = AudioRoute.SPEAKER;
    }

    @Override
    public int getRouteId() {
        return 1;
    }

    @Override
    public AudioRoute getRoute() {
        return route;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SpeakerAudioOption)) return false;
        SpeakerAudioOption uiSpeakerAudioOption = (SpeakerAudioOption) other;

        // route is not compared, because every instance holds SPEAKER.
        if (isActive != uiSpeakerAudioOption.isActive) return false;
        if (exists != uiSpeakerAudioOption.exists) return false;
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
        return "UiSpeakerAudioOutput(" +
                "isSpeakerActive=" + isActive + ", " +
                "isSpeakerExist=" + exists +
                ")";
    }

}
