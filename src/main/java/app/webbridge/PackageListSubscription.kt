package app.webbridge

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

/**
 * The MyRules package-list status subscription MainManager opens at start; disposed when the
 * package list reports MyRules disabled (MultiTaskHandler kind 12).
 */
object PackageListSubscription {
    var subscription: Disposable? = null
}
