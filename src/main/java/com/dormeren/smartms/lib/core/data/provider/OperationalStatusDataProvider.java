/*
 * Provides one lazily created OperationalStatusDataProvider holding a LocalDao, plus a static
 * cache of OperationalStatusItem shared across all callers. It declares no query or update methods
 * of its own.
 */
package com.dormeren.smartms.lib.core.data.provider;

import app.contacts.LocalDao;

import com.dormeren.smartms.lib.core.data.item.OperationalStatusItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;

public final class OperationalStatusDataProvider {
    public static final ItemCache<OperationalStatusItem> cache = new ItemCache<>(OperationalStatusItem.class, 1000);

    public static OperationalStatusDataProvider instance;

    public final LocalDao localDao;

    /**
     * Creation is guarded by the class lock, so concurrent first calls build only one provider.
     */
    public static OperationalStatusDataProvider getInstance() {
        synchronized (OperationalStatusDataProvider.class) {
            if (instance == null) {
                instance = new OperationalStatusDataProvider();
            }
        }

        return instance;
    }

    public OperationalStatusDataProvider() {
        localDao = new LocalDao(1);
    }

}
