/*
 * Invokes the optional onError callback from run; a null callback makes run do nothing.
 */
package com.dormeren.smartms.mybusiness.viewmodel

class OpenProcessCancelLambda(
    private val onError: (() -> Unit)?
){
    suspend fun run() {
        onError?.invoke()
    }
}
