/*
 * Wraps an org.json JSONArray so that nested values come back as JsonObject and JsonArray, and
 * parse or lookup failures come out as the unchecked JsonException instead of JSONException.
 * Values going in pass through JsonObject.unwrap and values from get pass through JsonObject.wrap.
 * The wrappers that getJSONObject returns hold the same nested object, so edits through them
 * change this array.
 */
package app.json;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array with Android org.json semantics; nested values come back as JsonObject and
 * JsonArray. getJsonObject, objectAt and ua are getJSONObject, optJsonObject and wa are
 * optJSONObject, and getStringAt is getString, under the names some callers use.
 */
public class JsonArray {
    /**
     * Package-private so that JsonObject.unwrap can hand the raw array straight to org.json.
     */
    final JSONArray json;

    public JsonArray() {
        json = new JSONArray();
    }

    public JsonArray(Collection collection) {
        // unwrap builds a new JSONArray from the collection and converts nested maps and
        // collections element by element.
        json = (JSONArray) JsonObject.unwrap(collection);
    }

    public JsonArray(String source) {
        try {
            json = new JSONArray(source);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public JsonArray put(Object value) {
        // Unwrapping stores the inner org.json value rather than the wrapper, so toString renders
        // it as JSON.
        json.put(JsonObject.unwrap(value));
        return this;
    }

    public Object get(int index) {
        try {
            // An index out of range makes org.json throw JSONException, which is rethrown
            // unchecked.
            return JsonObject.wrap(json.get(index));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public String getString(int index) {
        try {
            return json.getString(index);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public String getStringAt(int index) {
        return getString(index);
    }

    public String optString(int index) {
        return json.optString(index);
    }

    public long getLong(int index) {
        try {
            return json.getLong(index);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public long optLong(int index, long fallback) {
        return json.optLong(index, fallback);
    }

    public JsonObject getJSONObject(int index) {
        try {
            return new JsonObject(json.getJSONObject(index));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonObject getJsonObject(int index) {
        return getJSONObject(index);
    }

    public JsonObject objectAt(int index) {
        return getJSONObject(index);
    }

    public JsonObject ua(int index) {
        return getJSONObject(index);
    }

    public JsonObject optJSONObject(int index) {
        // org.json yields null for an out-of-range index or a non-object element, and that null
        // passes through instead of a wrapper around null.
        JSONObject value = json.optJSONObject(index);
        return value == null ? null : new JsonObject(value);
    }

    public JsonObject optJsonObject(int index) {
        return optJSONObject(index);
    }

    public JsonObject wa(int index) {
        return optJSONObject(index);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
