// Stand-in for Firebase Realtime Database: an immutable JSON value, mapped onto classes by gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final String key;
    private final JsonElement element;

    public DataSnapshot(String key, JsonElement element) {
        this.key = key;
        this.element = element;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return !element.isJsonNull();
    }

    /**
     * The name is taken as one key; the library's child also accepts a slash-separated path such
     * as "a/b" and walks it.
     */
    public DataSnapshot child(String name) {
        JsonElement value = null;
        if (element.isJsonObject()) {
            value = element.getAsJsonObject().get(name);
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            try {
                int index = Integer.parseInt(name);
                value = index >= 0 && index < array.size() ? array.get(index) : null;
            } catch (NumberFormatException e) {
                value = null;
            }
        }
        return new DataSnapshot(name, value == null ? JsonNull.INSTANCE : value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), array.get(i)));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        if (element.isJsonObject()) {
            return element.getAsJsonObject().size();
        }
        return element.isJsonArray() ? element.getAsJsonArray().size() : 0;
    }

    public <T> T getValue(Class<T> valueType) {
        return convert(valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Type type = ((ParameterizedType) typeIndicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return convert(type);
    }

    private <T> T convert(Type type) {
        if (element.isJsonNull()) {
            return null;
        }
        try {
            // Gson fills fields by name, private ones included; the library's mapper uses public
            // getters, setters and fields and honours @PropertyName.
            return GSON.fromJson(element, type);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert value to " + type, e);
        }
    }
}
