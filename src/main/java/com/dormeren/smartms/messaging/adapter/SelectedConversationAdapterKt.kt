/*
 * Declares a file-private class-name constant under a fixed Java class name.
 */
@file:JvmName("SelectedConversationAdapterKt")

package com.dormeren.smartms.messaging.adapter

private const val CLASS_NAME = "SelectedConversationAdapter"
