/*
 * Builds the navigation-bar choices for the current account. It gives three lists: the tool labels
 * the user may pick from, the UUIDs of the My Tools packages, and the saved tab order turned into
 * labels. getAvailableToolNames reads the call-out and My Business permissions, loads the saved
 * tab keys from NavBarRepository and drops the keys the account may not use. It then hands a copy
 * of what is left to resolvePackageNames, which turns keys into string-resource labels.
 */
package app.continuation

import android.content.Context
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import navbar.NavBarOptions
import app.navbar.NavBarRepository

object MyToolsCollector  {

    /**
     * The available list always starts with the Contacts label, then adds Call logs and My
     * Business when they are allowed, and My Rules last when rules packages exist. For example,
     * with call-out allowed, My Business not allowed and packages present, it gives [Contacts,
     * Call logs, My Rules].
     */
    suspend fun getAvailableToolNames(context: Context): NavBarOptions {
        val isMybusinessAllowed = STWMyBusinessSettingsApi.isMyBusinessAllowed(context)
        val isCallOutAllowed = STWCallApi.isCallOutAllowed(context)
        val availableTools = ArrayList<String>()
        availableTools.add(context.getString(R.string.CONTACTS))
        if (STWCallApi.isCallOutAllowed(context)) {
            availableTools.add(context.getString(R.string.CALL_LOGS))
        }
        if (STWMyBusinessSettingsApi.isMyBusinessAllowed(context)) {
            availableTools.add(context.getString(R.string.NAVBAR_MY_BUSINESS))
        }
        // remove drops only the first matching key, so a duplicated saved key would survive one
        // removal.
        val currentOrderedList = NavBarRepository.loadTabs(context).toMutableList()
        if (!isMybusinessAllowed) {
            currentOrderedList.remove("MY_BUSINESS")
        }
        if (!isCallOutAllowed) {
            currentOrderedList.remove("DIALER")
        }
        if (currentOrderedList.isNotEmpty()) {
            currentOrderedList.remove("THREAD")
            currentOrderedList.remove("CHANNEL")
        }
        // A copy is passed because resolvePackageNames removes the keys it handles from the list
        // it receives.
        val ab=resolvePackageNames(context, ArrayList(currentOrderedList))
        val toolsPackageList=STWMyToolsApi.getMyToolsPackageList(context)
        if (STWMyToolsApi.hasMyRulesPackages(context)) {
            availableTools.add(context.getString(R.string.MY_RULES))
        }



        return NavBarOptions(availableTools,toolsPackageList.map { it.packageUUID },ab)
    }
    /**
     * Output order is fixed by the checks below, not by input order: Contacts, My Business, My
     * Rules, rules-package UUIDs, then Call logs. For example, ["DIALER", "CONTACT"] gives
     * [Contacts label, Call logs label]. Keys with no branch, such as THREAD, are left out. The
     * argument list is changed in place.
     */
    suspend fun resolvePackageNames(context: Context,
                                    selectedTools: ArrayList<String>): List<String> {
        val selectedToolPackageName = java.util.ArrayList<String>()
        if (selectedTools.contains("CONTACT")) {
            selectedToolPackageName.add(context.getString(R.string.CONTACTS))
            selectedTools.remove("CONTACT")
        }
        if (selectedTools.contains("MY_BUSINESS")) {
            selectedToolPackageName.add(context.getString(R.string.NAVBAR_MY_BUSINESS))
            selectedTools.remove("MY_BUSINESS")
        }
        // The My Rules key and package entries are kept only while rules packages exist. A package
        // entry "MY_RULES_PACKAGE:abc" comes out as the bare "abc", and only if that UUID still
        // resolves to a package.
        if (STWMyToolsApi.hasMyRulesPackages(context)) {
            if (selectedTools.contains("MY_RULES")) {
                selectedToolPackageName.add(context.getString(R.string.MY_RULES))
                selectedTools.remove("MY_RULES")
            }
            // Entries are only read here; removing from selectedTools inside this loop would throw
            // ConcurrentModificationException.
            for (potentialPackageUUID in selectedTools) {
                if (potentialPackageUUID.startsWith("MY_RULES_PACKAGE:")) {
                    val myRulesPackageUUID = potentialPackageUUID.replace("MY_RULES_PACKAGE:", "")
                    val myRulesPackage = STWMyToolsApi.getMyRulesPackageByUUID(context, myRulesPackageUUID)
                    if (myRulesPackage != null) {
                        selectedToolPackageName.add(myRulesPackageUUID)
                    }
                }
            }
        }
        if (selectedTools.contains("DIALER")) {
            selectedToolPackageName.add(context.getString(R.string.CALL_LOGS))
            selectedTools.remove("DIALER")
        }
        return selectedToolPackageName
    }

}
