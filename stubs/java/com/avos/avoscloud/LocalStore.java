// Stand-in for the LeanCloud SDK (com.avos.avoscloud): the on-device store behind it. Objects are rows
// of a SQLite database in the app's data dir (class, objectId, fields as JSON, createdAt, updatedAt),
// user passwords are kept as salted hashes, SMS codes live in memory and are written to the log.
package com.avos.avoscloud;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.nordato.insuining.library.application.TRSApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Takes the place of the LeanCloud cloud service. Saves, deletes, lookups, logins and SMS
 * requests, which the SDK sends to its server, go instead to one process-wide store reached
 * through get() and guarded by synchronized methods. The store applies the user rules the server
 * would, using the SDK's error codes: only the logged-in user may change or delete its own _User
 * row, and usernames and phone numbers must be unique. Database failures are reported under code
 * 1.
 */
final class LocalStore {

    static final int STORE_ERROR = 1;
    static final int OBJECT_NOT_FOUND = 101;
    static final int INVALID_PHONE = 127;
    static final int USERNAME_TAKEN = 202;
    static final int SESSION_MISSING = 206;
    static final int PASSWORD_MISMATCH = 210;
    static final int USER_NOT_FOUND = 211;
    static final int PHONE_NOT_FOUND = 213;
    static final int PHONE_TAKEN = 214;
    static final int EMPTY_PASSWORD = 218;
    static final int INVALID_AUTH_DATA = 251;
    static final int INVALID_SMS_CODE = 603;

    static final String USER_CLASS = "_User";

    private static final String TAG = "AVOSCloud";
    private static final String KEY_CURRENT_USER = "currentUserId";
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final Gson GSON = new Gson();

    private static LocalStore instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private final SharedPreferences prefs;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> signUpCodes = new HashMap<>();
    private final Map<String, Code> resetCodes = new HashMap<>();
    private AVUser currentUser;
    private boolean currentLoaded;

    private LocalStore(Context context) {
        this.context = context;
        this.helper = new Helper(context);
        this.prefs = context.getSharedPreferences("avoscloud_local", Context.MODE_PRIVATE);
    }

    /** The store of the running application; a new application (process) gets a fresh one. */
    static synchronized LocalStore get() {
        Context app = TRSApplication.app();
        if (app == null) {
            throw new IllegalStateException("The application is not created yet, there is no store");
        }
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.helper.close();
            }
            instance = new LocalStore(app);
        }
        return instance;
    }

    Context context() {
        return context;
    }

    /** Runs r on the main thread, after the current call returns. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    interface Work {
        void run() throws AVException;
    }

    /** Runs work now and returns the error it threw, or null. */
    static AVException attempt(Work work) {
        try {
            work.run();
            return null;
        } catch (AVException e) {
            return e;
        }
    }

    static AVException storeError(Exception e) {
        return new AVException(STORE_ERROR, "Local store error: " + e.getMessage());
    }

    String newId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return hex(b);
    }

    // ---- objects ----

    static AVObject newObject(String className) {
        // Only _User maps to a subclass. Unlike the SDK, which also returns subclasses registered
        // through AVObject.registerSubclass, every other class comes back as a plain AVObject.
        return USER_CLASS.equals(className) ? new AVUser() : new AVObject(className);
    }

    synchronized AVObject load(String className, String objectId) throws AVException {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT rowid, objectId, json, createdAt, updatedAt FROM objects WHERE className = ? AND objectId = ?",
                new String[]{className, objectId})) {
            return c.moveToFirst() ? toObject(className, c) : null;
        } catch (SQLException | JSONException e) {
            throw storeError(e);
        }
    }

    /** Every object of a class, in the order they were created. */
    synchronized List<AVObject> all(String className) throws AVException {
        List<AVObject> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT rowid, objectId, json, createdAt, updatedAt FROM objects WHERE className = ? ORDER BY rowid",
                new String[]{className})) {
            while (c.moveToNext()) {
                list.add(toObject(className, c));
            }
        } catch (SQLException | JSONException e) {
            throw storeError(e);
        }
        return list;
    }

    private static AVObject toObject(String className, Cursor c) throws JSONException {
        AVObject o = newObject(className);
        o.seq = c.getLong(0);
        o.objectId = c.getString(1);
        o.data.putAll(decodeFields(new JSONObject(c.getString(2))));
        o.createdAt = new Date(c.getLong(3));
        o.updatedAt = new Date(c.getLong(4));
        return o;
    }

    /** Writes the fields changed by put() into the stored row (a new row if the object has no id). */
    synchronized void save(AVObject obj) throws AVException {
        boolean isUser = USER_CLASS.equals(obj.className);
        if (isUser && obj.objectId != null) {
            // Only the stored current-user id is compared here. The SDK has a session token that
            // its server checks, and there is no such token in this store.
            AVUser me = currentUser();
            if (me == null || !obj.objectId.equals(me.objectId)) {
                throw new AVException(SESSION_MISSING, "The user cannot be altered without being logged in as that user.");
            }
        }
        long now = System.currentTimeMillis();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            JSONObject json;
            long created;
            String id = obj.objectId;
            if (id == null) {
                json = new JSONObject();
                created = now;
            } else {
                try (Cursor c = db.rawQuery("SELECT json, createdAt FROM objects WHERE className = ? AND objectId = ?",
                        new String[]{obj.className, id})) {
                    if (!c.moveToFirst()) {
                        throw new AVException(OBJECT_NOT_FOUND, "Object not found: " + obj.className + " " + id);
                    }
                    json = new JSONObject(c.getString(0));
                    created = c.getLong(1);
                }
            }
            for (String key : obj.dirty) {
                Object value = obj.data.get(key);
                if (value == null) {
                    json.remove(key);
                } else {
                    json.put(key, encode(value));
                }
            }
            if (isUser) {
                checkUnique(id, json, "username", USERNAME_TAKEN, "Username has already been taken.");
                checkUnique(id, json, "mobilePhoneNumber", PHONE_TAKEN, "Mobile phone number has already been taken.");
            }
            ContentValues values = new ContentValues();
            values.put("json", json.toString());
            values.put("updatedAt", now);
            if (id == null) {
                id = newId();
                values.put("className", obj.className);
                values.put("objectId", id);
                values.put("createdAt", created);
                obj.seq = db.insertOrThrow("objects", null, values);
            } else {
                db.update("objects", values, "className = ? AND objectId = ?", new String[]{obj.className, id});
            }
            obj.objectId = id;
            obj.createdAt = new Date(created);
            obj.updatedAt = new Date(now);
            obj.dirty.clear();
            if (obj instanceof AVUser && ((AVUser) obj).pendingPassword != null) {
                setPassword(id, ((AVUser) obj).pendingPassword);
                ((AVUser) obj).pendingPassword = null;
            }
            if (obj.fetchWhenSave) {
                obj.data.clear();
                obj.data.putAll(decodeFields(json));
            }
        } catch (SQLException | JSONException e) {
            throw storeError(e);
        }
    }

    private void checkUnique(String ownId, JSONObject json, String key, int code, String message)
            throws AVException, JSONException {
        Object value = json.opt(key);
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            return;
        }
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT objectId, json FROM objects WHERE className = ?", new String[]{USER_CLASS})) {
            while (c.moveToNext()) {
                if (!c.getString(0).equals(ownId) && value.equals(new JSONObject(c.getString(1)).opt(key))) {
                    throw new AVException(code, message);
                }
            }
        }
    }

    synchronized void delete(AVObject obj) throws AVException {
        if (obj.objectId == null) {
            throw new AVException(OBJECT_NOT_FOUND, "The object was never saved.");
        }
        if (USER_CLASS.equals(obj.className)) {
            AVUser me = currentUser();
            if (me == null || !obj.objectId.equals(me.objectId)) {
                throw new AVException(SESSION_MISSING, "The user cannot be deleted without being logged in as that user.");
            }
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            int n = db.delete("objects", "className = ? AND objectId = ?", new String[]{obj.className, obj.objectId});
            if (n == 0) {
                throw new AVException(OBJECT_NOT_FOUND, "Object not found: " + obj.className + " " + obj.objectId);
            }
            if (USER_CLASS.equals(obj.className)) {
                db.delete("passwords", "objectId = ?", new String[]{obj.objectId});
            }
        } catch (SQLException e) {
            throw storeError(e);
        }
    }

    // ---- users ----

    /** The first user whose field key holds value, or null. */
    AVUser findUser(String key, String value) throws AVException {
        for (AVObject o : all(USER_CLASS)) {
            if (value != null && value.equals(o.data.get(key))) {
                return (AVUser) o;
            }
        }
        return null;
    }

    synchronized AVUser currentUser() throws AVException {
        if (!currentLoaded) {
            String id = prefs.getString(KEY_CURRENT_USER, null);
            AVObject user = id == null ? null : load(USER_CLASS, id);
            currentUser = user instanceof AVUser ? (AVUser) user : null;
            currentLoaded = true;
            if (id != null && currentUser == null) {
                prefs.edit().remove(KEY_CURRENT_USER).commit();
            }
        }
        return currentUser;
    }

    synchronized void setCurrentUser(AVUser user) {
        currentUser = user;
        currentLoaded = true;
        if (user == null) {
            prefs.edit().remove(KEY_CURRENT_USER).commit();
        } else {
            prefs.edit().putString(KEY_CURRENT_USER, user.objectId).commit();
        }
    }

    synchronized void setPassword(String userId, String password) throws AVException {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        ContentValues values = new ContentValues();
        values.put("objectId", userId);
        values.put("salt", hex(salt));
        values.put("hash", hash(hex(salt), password));
        try {
            helper.getWritableDatabase().insertWithOnConflict("passwords", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            throw storeError(e);
        }
    }

    synchronized boolean checkPassword(String userId, String password) throws AVException {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT salt, hash FROM passwords WHERE objectId = ?", new String[]{userId})) {
            if (!c.moveToFirst() || password == null) {
                return false;
            }
            return MessageDigest.isEqual(c.getString(1).getBytes(StandardCharsets.US_ASCII),
                    hash(c.getString(0), password).getBytes(StandardCharsets.US_ASCII));
        } catch (SQLException e) {
            throw storeError(e);
        }
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- SMS codes ----

    static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("\\+?\\d{5,20}");
    }

    /** Issues a code for signing up / verifying the phone. No SMS exists here: the code is logged. */
    synchronized void issueSmsCode(String phone) {
        issue(signUpCodes, phone, "verification");
    }

    synchronized boolean takeSmsCode(String phone, String code) {
        Code c = signUpCodes.get(phone);
        if (c == null || c.expired() || !c.value.equals(code)) {
            return false;
        }
        signUpCodes.remove(phone);
        return true;
    }

    synchronized void issueResetCode(String phone) {
        issue(resetCodes, phone, "password reset");
    }

    /** The phone the password reset code was issued for, or null; the code is used up. */
    synchronized String takeResetCode(String code) {
        for (Iterator<Map.Entry<String, Code>> it = resetCodes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Code> e = it.next();
            if (!e.getValue().expired() && e.getValue().value.equals(code)) {
                it.remove();
                return e.getKey();
            }
        }
        return null;
    }

    private void issue(Map<String, Code> codes, String phone, String purpose) {
        String value = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(phone, new Code(value, System.currentTimeMillis() + CODE_LIFETIME_MS));
        Log.i(TAG, "SMS " + purpose + " code for " + phone + ": " + value + " (valid 10 minutes; no SMS is sent)");
    }

    private static final class Code {
        final String value;
        final long expiresAt;

        Code(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }

        boolean expired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    // ---- JSON values ----

    /** A field value as stored: pointers as {"__type":"Pointer",...}, maps/lists as JSON, other objects by their fields. */
    static Object encode(Object v) throws JSONException {
        if (v == null) {
            return JSONObject.NULL;
        }
        if (v instanceof String || v instanceof Boolean || v instanceof JSONObject || v instanceof JSONArray) {
            return v;
        }
        if (v instanceof Float) {
            return ((Float) v).doubleValue();
        }
        if (v instanceof Byte || v instanceof Short) {
            return ((Number) v).intValue();
        }
        if (v instanceof Number) {
            return v;
        }
        if (v instanceof AVObject) {
            AVObject o = (AVObject) v;
            JSONObject p = new JSONObject();
            p.put("__type", "Pointer");
            p.put("className", o.className);
            p.put("objectId", o.objectId);
            return p;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.put(String.valueOf(e.getKey()), encode(e.getValue()));
            }
            return o;
        }
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object item : (Collection<?>) v) {
                a.put(encode(item));
            }
            return a;
        }
        // A java.util.Date reaches this branch and is stored as Gson's plain date string, so it is
        // read back as a String. The SDK instead encodes dates as a typed
        // {"__type":"Date","iso":...} value and returns them as Date.
        if (v.getClass().getName().startsWith("java.")) {
            return new JSONTokener(GSON.toJson(v)).nextValue();
        }
        // an app object by its fields' names, as the SDK's serializer does: Gson would apply the
        // class's own JSON names, which may clash
        JSONObject o = new JSONObject();
        for (Class<?> c = v.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()
                        || o.has(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    if (f.get(v) != null) {
                        o.put(f.getName(), encode(f.get(v)));
                    }
                } catch (IllegalAccessException e) {
                    throw new JSONException(e.toString());
                }
            }
        }
        return o;
    }

    /** A stored value back as Java: pointers as AVObject shells, objects as maps, arrays as lists. */
    static Object decode(Object v) throws JSONException {
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            if ("Pointer".equals(o.optString("__type"))) {
                AVObject p = newObject(o.getString("className"));
                p.objectId = o.isNull("objectId") ? null : o.getString("objectId");
                return p;
            }
            return decodeFields(o);
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> list = new ArrayList<>(a.length());
            for (int i = 0; i < a.length(); i++) {
                list.add(decode(a.get(i)));
            }
            return list;
        }
        return v;
    }

    static Map<String, Object> decodeFields(JSONObject o) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, decode(o.get(key)));
        }
        return map;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "avoscloud_local.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE objects (className TEXT NOT NULL, objectId TEXT NOT NULL, json TEXT NOT NULL,"
                    + " createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL, PRIMARY KEY (className, objectId))");
            db.execSQL("CREATE TABLE passwords (objectId TEXT PRIMARY KEY, salt TEXT NOT NULL, hash TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
