/*
 * Participant event carrying a dialed value plus a mutable enabled flag.
 */
package app.callstate;

public final class Dialed extends ParticipantEvent {

    public final String value;
    /**
     * Starts false and can be changed after construction.
     */
    public boolean enabled;
    public Dialed(String value) {
        this.value = value;
    }
}
