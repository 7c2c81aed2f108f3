package app.conditions;

/** A condition asked again and again (e.g. whether the splash screen may go away yet). */
public interface EnabledCondition {
  boolean isEnabled();
}
