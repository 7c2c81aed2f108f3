/*
 * Marker interface that declares no methods.
 */
package app.settings;

public interface SettingsItem {
}
