package app.ixnotro;

/**
 * A one-off effect of the customize-app settings screen (init data, reset success, reset
 * failure), sent through the view model's effects channel.
 */
public abstract class SettingsCommand {
}
