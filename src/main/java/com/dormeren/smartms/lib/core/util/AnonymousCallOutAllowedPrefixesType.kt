package com.dormeren.smartms.lib.core.util

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for the list of anonymous call-out allowed prefixes.
 */
class AnonymousCallOutAllowedPrefixesType : TypeToken<List<String>>()
