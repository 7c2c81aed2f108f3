/*
 * Declares a file-private class name and log tag under a fixed Java class name.
 */
@file:JvmName("SelectedPinConversationAdapterKt")

package com.dormeren.smartms.messaging.adapter

private const val CLASS_NAME = "SelectedConversationAdapter"
private const val TAG = "SelectedConversation"
