package com.dormeren.smartms.lib.core.api_ktx.myrules

import app.api.EventBus
import app.di.PreferenceStore

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.myrules.STWMyRulesManager as MyRulesManager
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.myrules.model.MyToolsPackage
import com.dormeren.smartms.lib.core.data.provider.MyRulesPackageDataProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.invoke

import tools.MyRulesPackageMapper
import bus.MyRulesEventBus

/**
 * Events for this API (MyRulesEvents, MyRulesStatusEvents) are posted on MyRulesEventBus.
 */
object STWMyToolsApi : ObservableApi() {
    internal override val observableManager: EventBus get() = MyRulesEventBus

    /**
     * Verify if the current account subscribe to MyRules feature
     * @param context proxy to the calling activity
     * @return boolean true if the current account have access to MyRules feature
     */
    fun hasMyRulesPackages(context: Context): Boolean {
        // Reads a cached preference flag, so the answer reflects the last stored value and
        // defaults to false when it was never written.
        return PreferenceStore.getPreferences(context)
            .getBoolean("have_my_rules_packages", false)
    }

    /**
     * This function returns the List of the realtime and subscribed tools package
     *
     * @param context proxy to the calling activity
     */
    suspend fun getMyToolsPackageList(context: Context) = Dispatchers.IO {
        // The background task runs on the IO dispatcher, so callers may invoke this from the main
        // thread.
        MyRulesManager.getInstance().getMyRulesPackageList(context).map { MyRulesPackageMapper.toMyToolsPackage(it) }
    }

    /**
     * This function returns the Dashboard list of favorite tools packages
     *
     * @param context proxy to the calling activity
     *
     * @return List of the favorite tools packages
     */
    suspend fun getFavoritePackages(context: Context) = Dispatchers.IO {
        MyRulesManager.getInstance().getFavoritePackages(context).map { MyRulesPackageMapper.toMyToolsPackage(it) }
    }

    /**
     * This function starts a note tool package
     *
     * @param packageUUID the note package UUID
     * if the note package UUID is empty, return null
     */
    suspend fun openPackage(packageUUID: String?): String? {
        // A null packageUUID throws NullPointerException here because of the non-null assertion;
        // only an empty string reaches the warning branch.
        if (packageUUID?.isNotEmpty()!!) {
            // The result of the read block is returned to the caller only when the UUID is
            // non-empty.
            return Dispatchers.IO {
                MyRulesManager.getInstance().openPackage(packageUUID)
            }
        }

        // An empty UUID is logged as a warning and does no work.
        STWLoggerHelper.LOGGER.w(
            Pair.create("InternalMyToolsManager", "openPackage"),
            "MY_BUSINESS_PROCESS",
            "packageUUID is empty"
        )
        return null
    }

    /**
     * This function closes the note tool package
     *
     * @param packageUUID the note package UUID
     */
    suspend fun closePackage(packageUUID: String?) {
        // A null packageUUID throws here rather than being logged; an empty one only logs.
        if (packageUUID?.isNotEmpty()!!) {
            Dispatchers.IO {
                MyRulesManager.getInstance().closePackage(packageUUID)
            }
            // Returning early keeps the empty-UUID warning from being logged after a successful
            // close.
            return
        }

        STWLoggerHelper.LOGGER.w(
            Pair.create("InternalMyToolsManager", "closePackage"),
            "MY_BUSINESS_PROCESS",
            "packageUUID is empty"
        )
    }

    /**
     * This function allows to add a tool package to the dashboard favorties
     *
     * @param context       proxy to the calling activity
     * @param packageUUID   the tool package UUID
     */
    suspend fun addPackageToFavorites(context: Context, packageUUID: String?) {
        // Null throws, empty logs; only a non-empty UUID marks the package as a favorite.
        if (packageUUID?.isNotEmpty()!!) {
            Dispatchers.IO {
                MyRulesManager.getInstance().addPackageToFavorites(context, packageUUID)
            }
            return
        }
        STWLoggerHelper.LOGGER.w(
            Pair.create("InternalMyToolsManager", "addPackageToFavorites"),
            "MY_BUSINESS_PROCESS",
            "packageUUID is empty"
        )
    }

    /**
     * This function removes a tool package from the dashboard favorties
     *
     * @param context       proxy to the calling activity
     * @param packageUUID   the tool package UUID
     */
    suspend fun removePackageFromFavorites(context: Context, packageUUID: String?) {
        // Null throws, empty logs; only a non-empty UUID clears the favorite flag.
        if (packageUUID?.isNotEmpty()!!) {
            Dispatchers.IO {
                MyRulesManager.getInstance().removePackageFromFavorites(context, packageUUID)
            }
            return
        }
        STWLoggerHelper.LOGGER.w(
            Pair.create("InternalMyToolsManager", "removePackageFromFavorites"),
            "MY_BUSINESS_PROCESS",
            "packageUUID is empty"
        )
    }

    /**
     * This function returns the note package
     *
     * @param context       proxy to the calling activity
     * @param packageUUID   The package UUID
     * @return The MyToolsPackage or null
     */
    suspend fun getMyRulesPackageByUUID(context: Context, packageUUID: String?): MyToolsPackage? {
        // Unlike the other calls, this lookup runs on the caller's dispatcher, not on
        // Dispatchers.IO.
        if (packageUUID?.isNotEmpty()!!) {
            val packageItem = MyRulesPackageDataProvider.getInstance().getMyRulesPackageByUUID(packageUUID)
            if (packageItem != null) {
                return MyRulesPackageMapper.toMyToolsPackage(packageItem)
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("InternalMyToolsManager", "getMyRulesPackageByUUID"),
                "MY_BUSINESS_PROCESS",
                "packageUUID is empty"
            )
        }
        // Reached both for an empty UUID and when no package matches the UUID.
        return null
    }

    /**
     * This function returns the note package icon
     *
     * @param packageUUID the tool package UUID
     */
    suspend fun getPackageIcon(packageUUID: String?) = Dispatchers.IO {
        // The UUID is passed through unchecked, including null or empty values.
        MyRulesManager.getInstance().getPackageIcon(packageUUID)
    }
}
