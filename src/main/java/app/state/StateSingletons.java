package app.state;

/**
 * Fixed singleton events; compare them by identity, since no fields or equals override exist.
 */
public final class StateSingletons implements ScenarioEvent {
    public static final StateSingletons stateA = new StateSingletons();
    public static final StateSingletons stateB = new StateSingletons();
    public static final StateSingletons stateC = new StateSingletons();
    public static final StateSingletons stateD = new StateSingletons();
    public static final StateSingletons stateE = new StateSingletons();
    public static final StateSingletons stateF = new StateSingletons();
}
