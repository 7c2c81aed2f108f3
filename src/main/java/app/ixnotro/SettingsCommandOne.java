/*
 * Shared SettingsCommand subtype instance, created once in the static initializer and exposed as
 * INSTANCE.
 */
package app.ixnotro;

public final class SettingsCommandOne extends SettingsCommand {
    public static final SettingsCommandOne INSTANCE;

    static {
        SettingsCommandOne settingsCommandOne = new SettingsCommandOne();
        INSTANCE = settingsCommandOne;
    }
}
