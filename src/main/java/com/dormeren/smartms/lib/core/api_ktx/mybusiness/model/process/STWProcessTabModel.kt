/*
 * Pairs an integer tab value with a process list that may be null.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process

class STWProcessTabModel(var tab: Int, var processList: List<STWProcess>?)
