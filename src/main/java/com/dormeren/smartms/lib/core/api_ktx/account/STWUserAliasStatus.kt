package com.dormeren.smartms.lib.core.api_ktx.account

/**
 * The user alias status.
 */
enum class STWUserAliasStatus {
    /**
     * The alias is not used.
     */
    ALIAS_INACTIVE,
    ALIAS_ONLY,
    NAME_AND_ALIAS
}
