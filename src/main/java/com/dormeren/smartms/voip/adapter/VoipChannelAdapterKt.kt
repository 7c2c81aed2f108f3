/*
 * Sets the JVM class name for this file and holds a private adapter-name constant.
 */
@file:JvmName("VoipChannelAdapterKt")

package com.dormeren.smartms.voip.adapter

private const val CLASS_NAME = "VoipChannelAdapter"
