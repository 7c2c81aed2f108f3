package search

/**
 * Arguments of a platform-wide subscriber search: alarm.audio.ActionDispatcher (kind 6) builds
 * `<base>/subscriber_platform_wide_search/<category>/<query>/<offset>/<limit>` from them.
 */
data class PlatformSearchRequest(
    var category: String? = null,
    var query: String? = null,
    var offset: Int? = null,
    var limit: Int? = null,
)
