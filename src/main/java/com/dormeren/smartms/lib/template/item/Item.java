package com.dormeren.smartms.lib.template.item;

/**
 * Base of the SDK data items (contacts, phones, messages, processes ...) kept in the item caches.
 */
public abstract class Item {
}
