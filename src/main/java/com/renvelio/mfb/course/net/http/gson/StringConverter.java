/*
 * Gson adapter for String fields that maps nulls and non-primitive JSON to an empty string.
 */
package com.renvelio.mfb.course.net.http.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 字符串字段转换，非基本类型或空值按空字符串处理
 */

public class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        // A null String is written as "", so the output never carries a JSON null for this field.
        if(src == null) {
            return new JsonPrimitive("");
        }else{
            return new JsonPrimitive(src);
        }
    }

    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Objects, arrays and JsonNull all deserialize to "".
        if (!json.isJsonPrimitive()) {
            return "";
        }
        // Numbers and booleans come back as their text, so 12 becomes "12" and true becomes
        // "true".
        return json.getAsJsonPrimitive().getAsString();
    }
}
