package com.dormeren.smartms.lib.core.api.mybusiness;

import com.dormeren.smartms.lib.core.api.STWCallback;

import org.json.JSONObject;

/**
 * This interface represents callback to notify that the data of previous process
 * have been downloaded
 */
public interface STWLoadProcessPreviousDataCallback<T extends com.dormeren.smartms.lib.core.api.Error>  extends STWCallback<T>{

    /**
     * This is a callback called when the loading of a process succeeds
     * @param processContentMap the loaded process content as a map of pair(key, value)
     * @param temporaryFormTemplateId the loaded process temporary form template id
     */
    void onLoaded(String temporaryFormTemplateId, JSONObject processContentMap);

    /**
     * This is a callback called when the loading of a previous data is done
     */
    void onDataDownloaded();
}
