package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm

/**
 * Model class for process metadata and forms per version
 *
 * @property version [Int]: is the version's number
 * @property metaData [ProcessMetaData]: is the metadata of the process version
 * @property calledProcessMetaDataList [List] of [ProcessMetaData]: is the metadata of all the called subprocesses in the current version
 * @property escalationMetaDataList [List] of [ProcessMetaData]: is the metadata for escalations in the current version
 * @property processForm [ProcessForm]: is process form for the current version
 */
data class ProcessHistoryVersion(
        val version: Int,
        val metaData: ProcessMetaData,
        val calledProcessMetaDataList: List<ProcessMetaData>? = null,
        val escalationMetaDataList: List<ProcessMetaData>? = null) {

    /**
     * This is kept out of the constructor, so it takes no part in equals, hashCode, copy or
     * toString. It can be assigned from inside this module only.
     */
    var processForm: ProcessForm? = null
        internal set
}
