/*
 * Wraps Jackson for JSON text. One static mapper serves all three methods, and each method turns
 * Jackson's checked processing errors into IllegalArgumentException, so callers need no try block.
 */
package com.veldevel.odc.common.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

/**
 * JSON conversion with one shared mapper; null passes through as null.
 */
public class JsonUtils {

    /**
     * Unknown JSON fields are skipped instead of failing a read, and a configured ObjectMapper may
     * be shared across threads.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Failed to write JSON", e);
        }
    }

    public static <K, V> Map<K, V> fromJsonMap(String json, Class<K> keyType, Class<V> valueType) {
        if (json == null) {
            return null;
        }
        try {
            // The map type carries the key and value classes, so with String and Object the text
            // {"a":1} reads as a map from a to the Integer 1.
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructMapType(Map.class, keyType, valueType));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Failed to read JSON map", e);
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> elementType) {
        if (json == null) {
            return null;
        }
        try {
            // The list type makes each element bind to elementType.
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, elementType));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Failed to read JSON list", e);
        }
    }
}
