/*
 * Pairs one group with an optional list of its member contacts, which defaults to null.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

data class STWGroupDetails(
    val group : STWGroup,
    val members : List<STWContact>? = null)
