package app.config

/** The one shared [Configuration]. */
object ConfigurationHolder {
    @JvmStatic
    val instance = Configuration()
}
