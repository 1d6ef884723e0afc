// Stand-in for Firebase's DataSnapshot: one node of the in-memory tree as it was when taken.
package com.google.firebase.database;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    // Beans go through their getters and setters only, as with Firebase.
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE)
            .disable(MapperFeature.INFER_PROPERTY_MUTATORS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    // A fresh copy, so callers can't change the tree.
    public Object getValue() {
        return norm(value);
    }

    public <T> T getValue(Class<T> type) {
        return MAPPER.convertValue(getValue(), type);
    }

    /**
     * Children follow the stored map's own iteration order, and a list value gives no children.
     * Firebase differs: it orders integer-like keys numerically and gives one child per list
     * index.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                list.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    // Stored form: beans and maps as TreeMaps without nulls or empty maps, whole numbers as Long.
    static Object norm(Object v) {
        return v == null ? null : tree(MAPPER.valueToTree(v));
    }

    private static Object tree(JsonNode n) {
        if (n.isObject()) {
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> i = n.fields(); i.hasNext(); ) {
                Map.Entry<String, JsonNode> e = i.next();
                Object v = tree(e.getValue());
                if (v != null) map.put(e.getKey(), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (n.isArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonNode c : n) list.add(tree(c));
            return list;
        }
        if (n.isIntegralNumber()) return n.asLong();
        if (n.isNumber()) return n.asDouble();
        if (n.isBoolean()) return n.asBoolean();
        return n.isTextual() ? n.asText() : null;
    }
}
