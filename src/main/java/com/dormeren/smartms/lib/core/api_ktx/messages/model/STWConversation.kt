package com.dormeren.smartms.lib.core.api_ktx.messages.model

/**
 * Group id of -1, used as the all-group value.
 */
const val GROUP_ALL_GROUP_ID = -1L
