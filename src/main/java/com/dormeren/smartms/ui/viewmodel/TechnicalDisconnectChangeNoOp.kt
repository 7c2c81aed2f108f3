/*
 * A stateless singleton callback that ignores every call and returns Unit.
 */
package com.dormeren.smartms.ui.viewmodel

object TechnicalDisconnectChangeNoOp : () -> Unit {
    override fun invoke() = Unit
}
