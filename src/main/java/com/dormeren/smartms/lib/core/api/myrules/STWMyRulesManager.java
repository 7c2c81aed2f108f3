package com.dormeren.smartms.lib.core.api.myrules;

import queue.PendingEventQueue;

import app.media.StringUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;
import com.dormeren.smartms.lib.core.data.provider.MyRulesPackageDataProvider;

import app.contacts.LocalDao;

import myrules.MyRulesPackageStore;

import java.util.List;

import app.di.PreferenceStore;

/**
 * <p>
 * STW My Business Process API.
 *
 * This interface allows user to interact with the My Business Process services
 * </p>
 *
 * <p>
 * Useful methods are:
 * <ul>
 * <li>{@link #getInstance()} Retrieves My Business Process service
 * <li>
 * {@link #registerPackageListUpdatesListener(STWMyRulesPackageListListener)}
 * Registers an update listener on My Business Process list
 * <li>
 * {@link #unregisterPackageListUpdatesListener(STWMyRulesPackageListListener)}
 * Unregisters an update listener on My Business Process list
 * <li>{@link #hasMyRulesPackages(Context)} Checks if User has My Business Process
 * packages
 * <li>{@link #getMyRulesPackageList(Context)} Retrieves All User My Business Process
 * packages
 * <li>{@link #getFavoritePackages(Context)} Retrieves user favorite packages of My
 * Business Process
 * <li>{@link #getPackageIcon(String)} Retrieves package icon
 * <li>{@link #openPackage(String)} Open specific My Business Process package to
 * display it content
 * <li>{@link #closePackage(String)} Closes the package and also its content
 * <li>{@link #getMyRulesPackageByUUID(Context, String)} Retrieves specific My Business
 * Process packages associated with specific uuid
 * <li>{@link #addPackageToFavorites(Context, String)} Adds My Business Process package
 * to favorite list
 * <li>{@link #removePackageFromFavorites(Context, String)} Removes My Business Process
 * package from favorite list
 * <ul>
 *
 * </P>
 *
 */

@Deprecated
public class STWMyRulesManager {
    /**
     * Created lazily by getInstance and never cleared, so every caller shares one manager for the
     * life of the process.
     */
    private static STWMyRulesManager mInstance;

    private STWMyRulesManager() {
        // Do nothing
    }

    /**
     *
     * @return My Business Process Manager instance
     */
    public static STWMyRulesManager getInstance() {
        // Check and create happen under the class lock, so two threads calling at once still get
        // the same instance.
        synchronized (STWMyRulesManager.class) {
            if (mInstance == null) {
                mInstance = new STWMyRulesManager();
            }
        }
        return mInstance;
    }

    /**
     * Adds a specific My Business Process package to favorites list
     * @param uuid
     *            package UUID to add to favorites list
     */
    public void addPackageToFavorites(Context context, String uuid) {
        // Evaluates PendingEventQueue.INSTANCE only for its side effect: it forces the queue's
        // class to load before any package call, and throws on null.
        PendingEventQueue.INSTANCE.getClass();
        // An empty or null UUID is logged as a warning and ignored, with no exception and nothing
        // written.
        if (StringUtil.isEmpty(uuid)) {
            STWLoggerHelper.LOGGER.w(Pair.create("InternalMyRulesManager", "addPackageToFavorites"),
                    "MY_BUSINESS_PROCESS", "packageUUID is empty");
        } else {
            // Touching localDao only forces the provider and its field to resolve; the favorite is
            // written through the static LocalDao call below.
            MyRulesPackageDataProvider.getInstance().localDao.getClass();
            LocalDao.addPackageToFavorites(uuid);
        }
    }

    /**
     * Closes a content of a specific My Business Process package
     * @param uuid
     *            package UUID
     */
    public void closePackage(String uuid) {
        PendingEventQueue.INSTANCE.getClass();
        // An empty UUID does nothing but log a warning, so closing an unknown package is silent.
        if (StringUtil.isEmpty(uuid)) {
            STWLoggerHelper.LOGGER.w(Pair.create("InternalMyRulesManager", "closePackage"), "MY_BUSINESS_PROCESS",
                    "packageUUID is empty");
        } else {
            // getInstance is called only for its effect; the close itself goes through the static
            // BoundedLruCache method.
            MyRulesPackageStore.getInstance().getClass();
            MyRulesPackageStore.closePackage(uuid);
        }
    }

    /**
     * Gets My Business Process packages which added to favorite list
     *
     * @return List of favorite packages
     */
    public List<MyRulesPackageItem> getFavoritePackages(Context context) {
        PendingEventQueue.INSTANCE.getClass();
        // Unlike the UUID methods, this one has no input check, and the Context argument is never
        // used.
        MyRulesPackageDataProvider.getInstance().localDao.getClass();
        return LocalDao.queryFavoritePackages();
    }

    /**
     * Retrieves a specific My Business Process package
     *
     * @param uuid
     *            Package UUID
     *
     * @return The Business Process Package, or null if the UUID is empty
     */
    public MyRulesPackageItem getMyRulesPackageByUUID(Context context, String uuid) {
        PendingEventQueue.INSTANCE.getClass();
        MyRulesPackageItem item;
        // Callers must treat null as "no UUID given"; a non-empty UUID is passed straight to the
        // provider, which may also return null.
        if (StringUtil.isEmpty(uuid)) {
            STWLoggerHelper.LOGGER.w(Pair.create("InternalMyRulesManager", "getMyRulesPackageByUUID"),
                    "MY_BUSINESS_PROCESS", "packageUUID is empty");
            item = null;
        } else {
            item = MyRulesPackageDataProvider.getInstance().getMyRulesPackageByUUID(uuid);
        }
        return item;
    }

    /**
     * Retrieves a list of All User's My Business Process packages
     *
     * @return List of All Business Process packages
     */
    public List<MyRulesPackageItem> getMyRulesPackageList(Context context) {
        PendingEventQueue.INSTANCE.getClass();
        MyRulesPackageDataProvider.getInstance().localDao.getClass();
        return LocalDao.queryAllMyRulesPackages();
    }

    /**
     * Retrieves Package icon
     *
     * @param uuid
     *            Package UUID
     * @return Package icon
     */
    public Bitmap getPackageIcon(String uuid) {
        PendingEventQueue.INSTANCE.getClass();
        // There is no empty-UUID guard here, so the UUID, even if null or empty, goes to the cache
        // unchanged.
        return MyRulesPackageStore.getInstance().getPackageIcon(uuid);
    }

    /**
     * checks if the User have At least one My Business Process package or not
     *
     * @return true if there is My Business Process packages in the list, false
     *         otherwise
     */
    public boolean hasMyRulesPackages(Context context) {
        PendingEventQueue.INSTANCE.getClass();
        // Reads a stored flag with a default of false, so this answer holds only after something
        // has written "have_my_rules_packages"; the package list itself is not queried.
        return PreferenceStore.getPreferences(context).getBoolean("have_my_rules_packages", false);
    }

    /**
     * Opens a specific My Business Process package to display its content
     *
     * @param uuid
     *            Package UUID
     * @return the result of opening the package, or null if the UUID is empty
     */
    public String openPackage(String uuid) {
        PendingEventQueue.INSTANCE.getClass();
        String result;
        // Returns null for an empty UUID, so a null result does not show whether an open was
        // attempted.
        if (StringUtil.isEmpty(uuid)) {
            STWLoggerHelper.LOGGER.w(Pair.create("InternalMyRulesManager", "openPackage"), "MY_BUSINESS_PROCESS",
                    "packageUUID is empty");
            result = null;
        } else {
            MyRulesPackageStore.getInstance().getClass();
            result = MyRulesPackageStore.openPackage(uuid);
        }
        return result;
    }

    /**
     * Registers a listener for My Business Process packages list update events
     *
     * @param listener
     */
    public void registerPackageListUpdatesListener(STWMyRulesPackageListListener listener) {
        // The listener goes straight into the queue's listener collection, so duplicates and null
        // follow that collection's rules.
        PendingEventQueue.INSTANCE.listeners.add(listener);
    }

    /**
     * Removes a specific My Business Process package from favorites list
     * @param uuid
     *            package UUID to remove from favorites list
     */
    public void removePackageFromFavorites(Context context, String uuid) {
        PendingEventQueue.INSTANCE.getClass();
        if (StringUtil.isEmpty(uuid)) {
            STWLoggerHelper.LOGGER.w(Pair.create("InternalMyRulesManager", "removePackageFromFavorites"),
                    "MY_BUSINESS_PROCESS", "packageUUID is empty");
        } else {
            MyRulesPackageDataProvider.getInstance().localDao.getClass();
            LocalDao.removePackageFromFavorites(uuid);
        }
    }

    /**
     * Unregisters a listener for My Business Process update events
     *
     * @param listener
     */
    public void unregisterPackageListUpdatesListener(STWMyRulesPackageListListener listener) {
        // To be removed, the listener must be the object that was registered, or equal to it.
        PendingEventQueue.INSTANCE.listeners.remove(listener);
    }

}
