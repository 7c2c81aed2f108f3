/*
 * Pairs a contact with a linked channel string; either may be null.
 */
package com.dormeren.smartms.voip.util

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

data class VoipContactItem(val linkedChannel: String?, val singleContact: STWSingleContact?)
