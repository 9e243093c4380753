/*
 * Gson adapter that reads and writes Integer fields so that odd JSON values become 0 instead of
 * failing or staying null.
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
 * 整型字段转换，非基本类型或空值按0处理
 */

public class IntegerConverter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Objects, arrays and JsonNull are not primitives, so each of them maps to 0.
        if (!json.isJsonPrimitive()) {
            return 0;
        }
        // A numeric string such as "7" parses to 7, and 1.9 truncates to 1, but a non-numeric
        // string throws NumberFormatException.
        return json.getAsJsonPrimitive().getAsInt();
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        // A null Integer is written as 0 instead of a JSON null.
        if (src == null) {
            return new JsonPrimitive(0);
        }
        return new JsonPrimitive(src);
    }
}
