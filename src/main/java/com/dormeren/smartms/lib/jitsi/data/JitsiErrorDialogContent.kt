package com.dormeren.smartms.lib.jitsi.data

/**
 * An immutable data class that models the customisation of the error dialog.
 */
data class JitsiErrorDialogContent(
        val title: String,
        val description: String,
        val confirmationText: String)
