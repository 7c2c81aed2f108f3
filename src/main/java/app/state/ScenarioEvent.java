package app.state;

/**
 * An event of the probe test scenario, such as the singletons in StateSingletons.
 */
public interface ScenarioEvent {
}
