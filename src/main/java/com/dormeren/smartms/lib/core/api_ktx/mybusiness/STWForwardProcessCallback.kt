/*
 * Reports a file Uri on success, or a MyBusinessError through the inherited ErrorListener.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness

import android.net.Uri

import com.dormeren.smartms.lib.core.api_ktx.ErrorListener

interface STWForwardProcessCallback: ErrorListener<MyBusinessError> {
    fun onSuccess(fileUri: Uri)
}
