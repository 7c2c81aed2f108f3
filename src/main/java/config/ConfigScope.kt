package config

/**
 * The configuration a setting is read from (PreferenceStore.getConfigLong). DEFAULT is the one the
 * app runs with: the values its configuration stored in the main preference store.
 */
enum class ConfigScope {
    DEFAULT
}
