package com.dormeren.smartms.lib.core.api.mybusiness;

import app.util.ListUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Any update on the process produces a new version.
 * This class contains the metadata of the process state at the time of the new version.
 *
 */
public class STWProcessVersion {
    /**
     * Holds one version of a process: its number, its metadata and two metadata lists.
     */
    private int mVersion;
    private JSONObject mVersionMetadata;
    private List<JSONObject> mEscalationMetadataList;
    private List<JSONObject> mCalledProcessesMetadataList;

    public STWProcessVersion(int version) {
        mVersion = version;
    }

    /**
     * Returns the list of metadata of the called Processes
     *
     * @return list of JSONObject
     */
    public List<JSONObject> getCalledProcessesMetadataList() {
        // A copy is returned, so changing the result leaves the stored list unchanged.
        return ListUtils.copyList(mCalledProcessesMetadataList);
    }

    /**
     * Returns metadata list of processes who redirected the process to the current user
     *
     * @return list of JSONObject
     */
    public List<JSONObject> getEscalationMetadataList() {
        // Also a copy; callers cannot change the stored list through it.
        return ListUtils.copyList(mEscalationMetadataList);
    }

    /**
     * Returns the version number
     *
     * @return integer
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * Returns the version metadata
     *
     * @return JSONObect
     */
    public JSONObject getVersionMetadata() {
        // Unlike the lists, the stored object itself is returned, so changes by the caller show up
        // here.
        return mVersionMetadata;
    }

    /**
     * Sets the list of metadata of the called Processes
     *
     * @param calledProcessesMetadataList list of JSONObject
     */
    public void setCalledProcessesMetadataList(List<JSONObject> calledProcessesMetadataList) {
        // The incoming list is copied, so later changes the caller makes to it are not seen here.
        mCalledProcessesMetadataList = ListUtils.copyList(calledProcessesMetadataList);
    }

    /**
     * Sets metadata list of processes who redirected the process to the current user
     *
     * @param escalationMetadataList list of JSONObject
     */
    public void setEscalationMetadataList(List<JSONObject> escalationMetadataList) {
        // Also copied on the way in.
        mEscalationMetadataList = ListUtils.copyList(escalationMetadataList);
    }

    /**
     * Sets the version number
     *
     * @param version integer
     */
    public void setVersion(int version) {
        mVersion = version;
    }

    /**
     * Sets the version metadata
     *
     * @param versionMetadata JSONObject
     */
    public void setVersionMetadata(JSONObject versionMetadata) {
        // Stored by reference with no copy.
        mVersionMetadata = versionMetadata;
    }

}
