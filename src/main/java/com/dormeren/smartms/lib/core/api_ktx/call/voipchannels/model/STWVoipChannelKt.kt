/*
 * Exposes GROUP_ALL_GROUP_ID to Java as a static of STWVoipChannelKt.
 */
@file:JvmName("STWVoipChannelKt")

package com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model

const val GROUP_ALL_GROUP_ID = -1L
