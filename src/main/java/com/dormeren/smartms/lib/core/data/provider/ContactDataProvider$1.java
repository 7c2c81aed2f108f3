/*
 * Anonymous Gson type token that captures the generic type List<KeywordItem> for deserialization.
 */
package com.dormeren.smartms.lib.core.data.provider;

import com.google.gson.reflect.TypeToken;
import com.dormeren.smartms.lib.core.data.item.KeywordItem;

import java.util.List;

class ContactDataProvider$1 extends TypeToken<List<KeywordItem>> {}
