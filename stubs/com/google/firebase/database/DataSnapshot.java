// Stand-in for the Firebase Realtime Database's DataSnapshot: one node of the JSON tree.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** Ordered as Firebase orders keys: integer keys first by number, then the rest by text. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            keys.sort(DataSnapshot::compareKeys);
            for (String childKey : keys) {
                children.add(new DataSnapshot(childKey, object.opt(childKey)));
            }
        }
        return children;
    }

    /** Makes a valueType with its no-arg constructor and fills its public fields by name. */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject)) {
            throw new IllegalArgumentException("Can't convert " + value + " at " + key + " to " + valueType.getName());
        }
        JSONObject object = (JSONObject) value;
        try {
            T result = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                String name = field.getName();
                if (!object.has(name)) {
                    continue;
                }
                Class<?> type = field.getType();
                // Only public String, int, long and boolean fields are filled here, and fields of
                // any other type keep their defaults. Firebase's own DataSnapshot.getValue also
                // converts other types such as double and nested objects, and it uses setters as
                // well.
                if (type == String.class) {
                    field.set(result, object.isNull(name) ? null : object.getString(name));
                } else if (type == int.class) {
                    field.setInt(result, object.getInt(name));
                } else if (type == long.class) {
                    field.setLong(result, object.getLong(name));
                } else if (type == boolean.class) {
                    field.setBoolean(result, object.getBoolean(name));
                }
            }
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't convert " + key + " to " + valueType.getName(), e);
        }
    }

    private static int compareKeys(String a, String b) {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
