package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

/**
 * A process filter entry.
 *
 * @property id [String]: the filter id.
 * @property processTab [Int]: the process tab the filter applies to.
 * @property type [Int]: the filter type, one of the FILTER_TYPE_* constants.
 * @property data [Any]: the filter value.
 */
data class ProcessFilterData(
    var id: String? = null,
    var processTab: Int = 0,
    var type: Int = 0,
    var data: Any? = null
) {
    /**
     * The default type of 0 matches none of these constants, so it stands for no filter type
     * chosen.
     */
    companion object {
        const val FILTER_TYPE_BY_OWNER_NAME = 1
        const val FILTER_TYPE_BY_INITIATOR_NAME = 2
        const val FILTER_TYPE_BY_RECEIVER_NAME = 3
        const val FILTER_TYPE_BY_START_DATE = 4
        const val FILTER_TYPE_BY_DUE_DATE = 5
        const val FILTER_TYPE_BY_PRIORITY = 6
        const val FILTER_TYPE_BY_CATEGORY = 7
    }

}
