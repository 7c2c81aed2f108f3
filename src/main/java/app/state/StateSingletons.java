package app.state;

/**
 * Fixed singleton events of the probe scenario; compare them by identity, since no fields or equals
 * override exist. The probe call manager emits them: scheduleHangupEvent once the call started,
 * takeFloorEvent on the first floor release, releaseFloorEvent when the floor is granted,
 * successEvent on a later release, failEvent when the floor is unavailable, abortEvent when the
 * call ended.
 */
public final class StateSingletons implements ScenarioEvent {
    public static final StateSingletons abortEvent = new StateSingletons();
    public static final StateSingletons failEvent = new StateSingletons();
    public static final StateSingletons releaseFloorEvent = new StateSingletons();
    public static final StateSingletons scheduleHangupEvent = new StateSingletons();
    public static final StateSingletons successEvent = new StateSingletons();
    public static final StateSingletons takeFloorEvent = new StateSingletons();
}
