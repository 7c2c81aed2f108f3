/*
 * Holds one process step's block index with optional recipients and manual routing.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

data class ProcessStepModel(
    val blockIndex: Int,
    val submitRecipients: List<RecipientModel>? = null,
    val manualRouting: ManualRoutingModel? = null
)
