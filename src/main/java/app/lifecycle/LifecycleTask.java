/*
 * A deferred lifecycle step: getPhase gives its stage number and execute performs it.
 */
package app.lifecycle;

public interface LifecycleTask {
    int getPhase();

    void execute();
}
