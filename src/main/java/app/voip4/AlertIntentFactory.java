package app.voip4;

/**
 * One step of the VoIP feature activation chain (VoipFeatureDialogs): shows its dialog, whose
 * accept button runs the next step, or runs the next step at once.
 */
public interface AlertIntentFactory {
    void execute();
}
