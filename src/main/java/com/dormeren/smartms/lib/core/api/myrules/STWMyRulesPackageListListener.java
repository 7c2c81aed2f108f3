package com.dormeren.smartms.lib.core.api.myrules;

/**
 * <p>
 * STW My Business Process API
 *
 * Package list listener
 * </p>
 *
 * <p>
 * Useful methods are:
 * <ul>
 * <li>{@link #onPackageListChanged()} Called when My Business Process list is
 * updated
 * <ul>
 *
 * </P>
 *
 */
public interface STWMyRulesPackageListListener {

    /**
     * Called when My Business Process package list has been updated
     */
    void onPackageListChanged();
}
