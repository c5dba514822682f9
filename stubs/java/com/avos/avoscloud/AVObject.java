// Stand-in for the LeanCloud SDK (com.avos.avoscloud): an object of a class, saved to, fetched from and
// deleted in the on-device store (LocalStore). Callbacks come on the main thread.
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVObject {

    final String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    /** Store row number, orders objects created in the same millisecond. */
    long seq;
    boolean fetchWhenSave;
    final Map<String, Object> data = new HashMap<>();
    /** Keys put since the last save; only these are written. */
    final Set<String> dirty = new HashSet<>();

    public AVObject(String className) {
        this.className = className;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = LocalStore.newObject(className);
        o.objectId = objectId;
        return o;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    public void put(String key, Object value) {
        if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof AVObject || value instanceof Map || value instanceof Collection
                || value instanceof JSONObject || value instanceof org.json.JSONArray)) {
            // a plain Java object is kept as the JSON of its fields
            try {
                value = LocalStore.decode(LocalStore.encode(value));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Cannot store " + value.getClass().getName() + " under " + key, e);
            }
        }
        data.put(key, value);
        dirty.add(key);
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        if (v instanceof String) {
            return (String) v;
        }
        return v instanceof Number || v instanceof Boolean ? v.toString() : null;
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public List getList(String key) {
        Object v = data.get(key);
        return v instanceof List ? (List) v : null;
    }

    public JSONObject getJSONObject(String key) {
        Object v = data.get(key);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        if (v instanceof Map) {
            try {
                return (JSONObject) LocalStore.encode(v);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public AVUser getAVUser(String key) {
        Object v = data.get(key);
        return v instanceof AVUser ? (AVUser) v : null;
    }

    public void saveInBackground(final SaveCallback callback) {
        // Unlike the SDK, which saves over the network off the calling thread, the store write
        // runs inside LocalStore.attempt before this returns, and only the callback is posted;
        // delete and fetch below work the same way.
        final AVException result = LocalStore.attempt(() -> LocalStore.get().save(this));
        LocalStore.post(() -> {
            if (callback != null) {
                callback.done(result);
            }
        });
    }

    public void deleteInBackground(final DeleteCallback callback) {
        final AVException result = LocalStore.attempt(() -> LocalStore.get().delete(this));
        LocalStore.post(() -> {
            if (callback != null) {
                callback.done(result);
            }
        });
    }

    /** Reloads every field from the store. */
    public void fetchInBackground(final GetCallback<AVObject> callback) {
        AVException error = null;
        try {
            AVObject stored = objectId == null ? null : LocalStore.get().load(className, objectId);
            if (stored == null) {
                error = new AVException(LocalStore.OBJECT_NOT_FOUND, "Object not found: " + className + " " + objectId);
            } else {
                data.clear();
                data.putAll(stored.data);
                dirty.clear();
                createdAt = stored.createdAt;
                updatedAt = stored.updatedAt;
                seq = stored.seq;
            }
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        LocalStore.post(() -> {
            if (callback != null) {
                callback.done(result == null ? AVObject.this : null, result);
            }
        });
    }
}
