/*
 * Holds one shared SettingsCommand subtype object, built when the class is first initialized, as
 * INSTANCE.
 */
package app.ixnotro;

public final class SettingsCommandThree extends SettingsCommand {
    public static final SettingsCommandThree INSTANCE;

    static {
        SettingsCommandThree settingsCommandThree = new SettingsCommandThree();
        INSTANCE = settingsCommandThree;
    }
}
