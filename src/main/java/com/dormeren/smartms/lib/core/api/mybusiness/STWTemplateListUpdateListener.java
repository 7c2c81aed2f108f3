package com.dormeren.smartms.lib.core.api.mybusiness;

/**
 * Used to get notified when the template list is updated.
 */
public interface STWTemplateListUpdateListener {
    /**
     * Takes no arguments, so listeners must fetch the new template list themselves.
     */
    void onTemplateListUpdated();
}
