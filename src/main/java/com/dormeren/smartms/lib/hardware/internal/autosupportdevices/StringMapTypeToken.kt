/*
 * Carries the generic type Map<String?, String?>? so Gson can deserialize such a map.
 */
package com.dormeren.smartms.lib.hardware.internal.autosupportdevices

import com.google.gson.reflect.TypeToken

internal class StringMapTypeToken : TypeToken<Map<String?, String?>?>()
