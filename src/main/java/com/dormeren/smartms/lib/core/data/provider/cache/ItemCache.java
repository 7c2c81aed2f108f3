package com.dormeren.smartms.lib.core.data.provider.cache;

import android.database.Cursor;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Item cache class
 *
 * @param <T> Item class
 */
public class ItemCache<T extends Item> extends ConcurrentHashMap<String, T> {

    /**
     * <p>
     * The saved meta data version.
     * </p>
     */
    private static final long serialVersionUID = 7665850071892715214L;

    /**
     * <p>
     * The CLASS_NAME which is equal to "ItemCache".
     * </p>
     */
    private static final String CLASS_NAME = "ItemCache";

    /**
     * <p>
     * The TAG.
     * </p>
     */
    protected String TAG;

    /**
     * <p>
     * The item's class.
     * </p>
     */
    protected Class<T> mItemClass;

    /**
     * <p>
     * The size of cache.
     * </p>
     */
    private long mCacheSize;

    /**
     * <p>
     * Constructor.
     * </p>
     *
     * @param clazz     the class to initialise
     * @param cacheSize the size of the cache
     */
    public ItemCache(Class<T> clazz, long cacheSize) {
        super();
        // initialize reads the class name for the TAG, so a null clazz throws here.
        initialize(clazz);
        mCacheSize = cacheSize;
    }

    /**
     * <p>
     * initialises the TAG and gets the class from clazz.
     * </p>
     *
     * @param clazz the class to initialise
     */
    private void initialize(Class<T> clazz) {
        mItemClass = clazz;
        TAG = CLASS_NAME + " | " + mItemClass.getSimpleName();
    }

    /**
     * <p>
     * Removes the first element of the cache.
     * </p>
     */
    private void removeFirstElement() {
        // ConcurrentHashMap iteration order follows hash buckets, not insertion order, so the
        // entry evicted here is whichever one iteration yields first, not the oldest one put.
        Iterator<Map.Entry<String, T>> itr = entrySet().iterator();
        if (itr.hasNext()) {
            String id = itr.next().getKey();
            // A ConcurrentHashMap never holds null keys, so this check cannot fail for entries
            // read from the map.
            if (id != null) {
                remove(id);
            }
        }
    }

    /*
     * (Non-Javadoc)
     * @see java.util.concurrent.ConcurrentHashMap#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * <p>
     * get the Item's class.
     * </p>
     *
     * @return the item's class.
     */
    public Class<T> getItemClass() {
        return mItemClass;
    }

    /*
     * (Non-Javadoc)
     * @see java.util.concurrent.ConcurrentHashMap#hashCode()
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * <p>
     * Factory : istanciate a new item.
     * </p>
     *
     * @param cursor the item's cursor.
     * @return the Item.
     */
    public T newItem(final Cursor cursor) {
        final String V_METHOD_NAME = "newItem";
        try {
            // When the item class is null, nothing is logged and null is returned.
            if (mItemClass != null) {
                // Item subclasses need a public constructor taking a single Cursor, because
                // getConstructor only finds public ones. Otherwise the reflection fails and null
                // is returned.
                Constructor<T> constructor = mItemClass.getConstructor(Cursor.class);
                return constructor.newInstance(cursor);
            }

        } catch (Exception e) {
            Logger.e(Pair.create(CLASS_NAME, V_METHOD_NAME), e, TAG, "Unable to instantiate item (" + mItemClass.getSimpleName() + ") from cache");
        }
        return null;
    }

    /**
     * <p>
     * reset the cache.
     * </p>
     */
    public void reset() {
        // This removes every entry without changing mItemClass or mCacheSize.
        clear();
    }


    @Override
    public T put(String key, T value) {
        // The size check and the eviction are not atomic, so concurrent puts can each see room and
        // push the map past mCacheSize. Replacing an existing key still evicts one entry when the
        // map is full, even though the put itself would not grow the map.
        if (this.size() >= mCacheSize) {
            removeFirstElement();
        }
        return super.put(key, value);
    }
}
