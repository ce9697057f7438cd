/*
 * Wraps an org.json JSONObject and converts values on the way in and out. put and the constructors
 * pass values through unwrap, which gives back a wrapper's own org.json value and converts maps
 * and collections recursively. get, opt and remove pass results through wrap, so nested objects
 * and arrays come back as JsonObject and JsonArray. Checked JSONExceptions from parsing, putting
 * and the strict getters are rethrown as JsonException, while the opt getters return defaults
 * instead. JsonArray relies on the package-private unwrap, wrap and json.
 */
package app.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object with Android org.json semantics. Nested objects and arrays come back as
 * JsonObject and JsonArray; a missing key makes the get methods throw JsonException.
 */
public class JsonObject {
    final JSONObject json;

    public JsonObject() {
        json = new JSONObject();
    }

    public JsonObject(Map map) {
        // The cast holds because unwrap turns any Map into a JSONObject.
        json = (JSONObject) unwrap(map);
    }

    public JsonObject(String source) {
        try {
            json = new JSONObject(source);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    /** Turns JsonObject, JsonArray, maps and collections into org.json values. */
    static Object unwrap(Object value) {
        // A wrapper gives back its own underlying value rather than a copy, so a JsonObject put
        // into another is shared by both.
        if (value instanceof JsonObject) return ((JsonObject) value).json;
        if (value instanceof JsonArray) return ((JsonArray) value).json;
        try {
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Object e : ((Map) value).entrySet()) {
                    Map.Entry entry = (Map.Entry) e;
                    // Keys go through String.valueOf, so an Integer key 1 becomes "1". Values
                    // convert recursively, so a Map holding a List with a Map in it ends up as
                    // JSONObject, JSONArray and JSONObject.
                    object.put(String.valueOf(entry.getKey()), unwrap(entry.getValue()));
                }
                return object;
            }
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection) value) array.put(unwrap(item));
                return array;
            }
        } catch (JSONException e) {
            // org.json's put can reject a value, for example a NaN Double in a map, and that
            // surfaces as JsonException.
            throw new JsonException(e);
        }
        // Strings, numbers, booleans and null reach org.json unchanged.
        return value;
    }

    /** Turns org.json objects and arrays into JsonObject and JsonArray. */
    static Object wrap(Object value) {
        // Each call makes a new wrapper around the same org.json instance, so edits through it
        // change the enclosing object.
        if (value instanceof JSONObject) return new JsonObject((JSONObject) value);
        if (value instanceof JSONArray) return new JsonArray((JSONArray) value);
        return value;
    }

    public JsonObject put(String name, Object value) {
        try {
            json.put(name, unwrap(value));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    public JsonObject put(String name, int value) {
        // Boxing routes the primitive overloads through put(String, Object), so they share its
        // unwrapping and exception handling.
        return put(name, (Object) value);
    }

    public JsonObject put(String name, long value) {
        return put(name, (Object) value);
    }

    public JsonObject put(String name, boolean value) {
        return put(name, (Object) value);
    }

    public JsonObject put(String name, double value) {
        return put(name, (Object) value);
    }

    public boolean has(String name) {
        return json.has(name);
    }

    public Object remove(String name) {
        // Gives the removed value, or null when the key was absent, wrapped the same way as get's
        // result.
        return wrap(json.remove(name));
    }

    public Object get(String name) {
        try {
            // A missing key makes org.json throw, and the exception is rethrown as JsonException.
            return wrap(json.get(name));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public Object opt(String name) {
        return wrap(json.opt(name));
    }

    public String getString(String name) {
        try {
            return json.getString(name);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public int getInt(String name) {
        try {
            // org.json coerces numbers and numeric strings, so 42.9 or "42.9" gives 42; any other
            // value throws.
            return json.getInt(name);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public long getLong(String name) {
        try {
            return json.getLong(name);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public boolean getBoolean(String name) {
        try {
            return json.getBoolean(name);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonObject getJSONObject(String name) {
        try {
            return new JsonObject(json.getJSONObject(name));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonArray getJSONArray(String name) {
        try {
            return new JsonArray(json.getJSONArray(name));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public String optString(String name) {
        // Gives "" when the key is missing.
        return json.optString(name);
    }

    public String optString(String name, String fallback) {
        return json.optString(name, fallback);
    }

    public int optInt(String name) {
        // Gives 0 for a missing or non-numeric value.
        return json.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return json.optInt(name, fallback);
    }

    public long optLong(String name) {
        return json.optLong(name);
    }

    public long optLong(String name, long fallback) {
        return json.optLong(name, fallback);
    }

    public boolean optBoolean(String name) {
        return json.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return json.optBoolean(name, fallback);
    }

    public JsonObject optJSONObject(String name) {
        JSONObject value = json.optJSONObject(name);
        // Null passes through when the key is missing or its value is not an object.
        return value == null ? null : new JsonObject(value);
    }

    public JsonArray optJSONArray(String name) {
        JSONArray value = json.optJSONArray(name);
        return value == null ? null : new JsonArray(value);
    }

    public Iterator<String> keys() {
        // Only the key names are returned; read the values through get or opt.
        return json.keys();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
