/*
 * Groups a category with its templates; the list may be null.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template

class STWTemplateTabModel(var category: STWTemplateCategory, var templateList: List<STWTemplate>?)
