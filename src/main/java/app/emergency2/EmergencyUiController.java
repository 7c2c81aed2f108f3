/*
 * A contract for a view that takes an emergency UI state and two Function1 callbacks, one for
 * button actions and one for UI actions.
 */
package app.emergency2;

import app.emergency.state.EmergencyBaseState;

import kotlin.jvm.functions.Function1;

public interface EmergencyUiController {
    void setEmergencyButtonActionListener(Function1 listener);

    void setEmergencyUIState(EmergencyBaseState state);

    void setOnEmergencyUIAction(Function1 action);
}
