package calling.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Call view with a hold/resume button: BaseVoipActivity hands it the hold toggle (VoipActionCallback
 * kind 3, which resumes a held call when no other call is active and otherwise puts the active
 * call on hold) and follows the call's on-hold state for views of this type.
 */
public interface ActionEventListener {
    void setOnActionListener(Function0<Unit> listener);
}
