/*
 * SettingsCommand subtype whose shared INSTANCE is built once in the static initializer.
 */
package app.ixnotro;

public final class SettingsCommandTwo extends SettingsCommand {
    public static final SettingsCommandTwo INSTANCE;

    static {
        SettingsCommandTwo settingsCommandTwo = new SettingsCommandTwo();
        INSTANCE = settingsCommandTwo;
    }
}
