package com.dormeren.smartms.myrules

import androidx.fragment.app.Fragment
import com.dormeren.smartms.lib.core.api_ktx.myrules.model.MyToolsPackage
import com.dormeren.smartms.scheduling.ui.fragment.SchedulingFragment
import app.di.PreferenceStore
import java.nio.charset.StandardCharsets
import app.common.ProgressParamsHolder
import app.webbridge.MyToolsFragment

object NavigationManager {

    private const val CLASS_NAME = "NavigationManager"

    const val INTERNAL_PACKAGE_PREFIX = "internal://"
    const val INDEX_FILE = "/index.html"
    const val SCHEDULING = "Scheduling"

    /**
     * Needs MyRulesManager.initialize to have run first for scheduling packages, because of the
     * non-null assertion on the stored manager.
     */
    fun openMyRulePackage(myToolsPackage: MyToolsPackage): Fragment {

        val uri = myToolsPackage.uri

        if (!uri.isNullOrEmpty()) {

            val packageUrl = String(
                uri.toByteArray(StandardCharsets.UTF_8),
                StandardCharsets.UTF_8
            )

            ProgressParamsHolder.hide()

            val isInternalPackage = packageUrl.startsWith(INTERNAL_PACKAGE_PREFIX)

            if (isInternalPackage) {
                ProgressParamsHolder.show()
                val internalPackageType = packageUrl.replace(
                        INTERNAL_PACKAGE_PREFIX, ""
                ).substringBefore("/")

                if (SCHEDULING.equals(internalPackageType, true)) {
                    ProgressParamsHolder.show()
                    val finalPackageUrl =
                        ("https:/" + packageUrl.replace(INTERNAL_PACKAGE_PREFIX, "")
                            .substring(internalPackageType.length))
                            // Plain http for the exact host "localhost", as ContactsUpdater.getBaseUrl
                            // gives the app's other servers.
                            .let { if (java.net.URI(it).host == "localhost") "http" + it.removePrefix("https") else it }

                    PreferenceStore.mSchedulingProtocolManager!!.setServerUrl(finalPackageUrl)
                    return SchedulingFragment()
                }
            }
        }

        // Reached for external URIs, internal types other than Scheduling, and null or empty URIs.
        return MyToolsFragment(myToolsPackage)
    }

    fun getMyRulesPackageType(packageUri: String): String {

        val myRulePackage = String(
            packageUri.toByteArray(StandardCharsets.UTF_8),
            StandardCharsets.UTF_8
        )

        ProgressParamsHolder.hide()

        val isInternalPackage = myRulePackage.startsWith(INTERNAL_PACKAGE_PREFIX)

        if (isInternalPackage) {
            ProgressParamsHolder.show()
            return myRulePackage.replace(
                INTERNAL_PACKAGE_PREFIX,
                ""
            ).substringBefore("/")
        } else {
            // Any URI that does not start with the internal prefix, including an empty one, is
            // classed as EXTERNAL.
            return "EXTERNAL"
        }
    }
}
