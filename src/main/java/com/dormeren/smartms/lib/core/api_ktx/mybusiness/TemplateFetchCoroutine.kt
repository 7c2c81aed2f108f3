/*
 * Fetches templates by passing forceRefresh to ProcessAutoSaveSetter.setProcessAutoSave and
 * returning its result.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness

import android.content.Context
import app.mybusiness.process.ProcessAutoSaveSetter

suspend fun fetchTemplates(context: Context, forceRefresh : Boolean) =
    ProcessAutoSaveSetter.setProcessAutoSave(context, forceRefresh)
