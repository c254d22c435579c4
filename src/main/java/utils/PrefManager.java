/*
 * Stores the signed-in user's session values and profile fields as strings or booleans in one
 * private preferences file, each under its own key. getInstance keeps one shared instance tied to
 * the application context. Setters write through apply, so a write reaches memory at once and disk
 * later. setJsonAuth keeps the whole server user object and copies selected fields to the profile
 * keys, which getUserId and the profile getters later read back. Device pictures are stored per
 * device id as Gson JSON.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.android.model.DeviceImage;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's session and profile, kept in one SharedPreferences file.
 */
public class PrefManager {

    private static final String PREF_NAME = "PrefManager";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UID = "uid";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_FIREBASE_TOKEN = "firebase_token";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_LOGGED = "logged";
    private static final String KEY_JSON_AUTH = "json_auth";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_BIRTHDAY = "birthdate";
    private static final String KEY_MOBILE = "mobile_phone";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_NOTIFICATION_TOKEN = "notification_token";
    /**
     * This is a prefix only: the device id is appended, so device 101 is stored under
     * device_image_101.
     */
    private static final String KEY_DEVICE_IMAGE = "device_image_";

    private static PrefManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private PrefManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context (there is one in a running app).
     */
    public static synchronized PrefManager getInstance(Context context) {
        // Using the application context keeps a caller's activity from being held by the static
        // instance.
        Context appContext = context.getApplicationContext();
        // The instance is rebuilt when a different application context arrives, so it never reads
        // preferences through an earlier context.
        if (instance == null || instance.context != appContext) {
            instance = new PrefManager(appContext);
        }
        return instance;
    }

    private void put(String key, String value) {
        // apply writes asynchronously and reports no failure. A getter called next still sees the
        // new value at once through the in-memory map.
        prefs.edit().putString(key, value).apply();
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        put(KEY_TOKEN, token);
    }

    public String getUid() {
        return prefs.getString(KEY_UID, null);
    }

    public void setUid(String uid) {
        put(KEY_UID, uid);
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        put(KEY_PASSWORD, password);
    }

    public void setFirebaseToken(String firebaseToken) {
        put(KEY_FIREBASE_TOKEN, firebaseToken);
    }

    public String getLogin() {
        return prefs.getString(KEY_LOGIN, null);
    }

    public void setLogin(String login) {
        put(KEY_LOGIN, login);
    }

    /**
     * This answers false until setLogged(true) has been stored.
     */
    public boolean isLogged() {
        return prefs.getBoolean(KEY_LOGGED, false);
    }

    public void setLogged(boolean logged) {
        prefs.edit().putBoolean(KEY_LOGGED, logged).apply();
    }

    /**
     * Stores the server's user JSON and copies the profile fields it holds.
     */
    public void setJsonAuth(JSONObject json) {
        // A failed call answers null: what was stored stays.
        if (json == null) {
            return;
        }
        // One editor holds the JSON and the copied fields, so a single apply commits them
        // together.
        SharedPreferences.Editor editor = prefs.edit().putString(KEY_JSON_AUTH, json.toString());
        // Each pair maps a server JSON key to the preference key it fills; the server's email
        // becomes the login.
        String[][] copies = {{"first_name", KEY_FIRST_NAME}, {"last_name", KEY_LAST_NAME},
                {"birthdate", KEY_BIRTHDAY}, {"mobile_phone", KEY_MOBILE}, {"country", KEY_COUNTRY},
                {"email", KEY_LOGIN}};
        for (String[] copy : copies) {
            // Absent or JSON-null fields are skipped, which leaves the earlier profile value in
            // place instead of writing the text null.
            if (!json.isNull(copy[0])) {
                editor.putString(copy[1], json.optString(copy[0]));
            }
        }
        editor.apply();
    }

    /**
     * The "id" of the stored user JSON, 0 when none is stored.
     */
    public long getUserId() {
        String json = prefs.getString(KEY_JSON_AUTH, null);
        if (json == null) {
            return 0;
        }
        try {
            // For example, a stored {"id": 42} answers 42. A JSON without an id, or with a
            // non-numeric one, answers 0, as does stored text that is not JSON.
            return new JSONObject(json).optLong("id", 0);
        } catch (JSONException e) {
            return 0;
        }
    }

    public String getFirstNameKey() {
        return prefs.getString(KEY_FIRST_NAME, null);
    }

    public void setFirstNameKey(String firstName) {
        put(KEY_FIRST_NAME, firstName);
    }

    public String getLastNameKey() {
        return prefs.getString(KEY_LAST_NAME, null);
    }

    public void setLastNameKey(String lastName) {
        put(KEY_LAST_NAME, lastName);
    }

    public String getBirthdayKey() {
        return prefs.getString(KEY_BIRTHDAY, null);
    }

    public void setBirthdayKey(String birthday) {
        put(KEY_BIRTHDAY, birthday);
    }

    public String getMobileKey() {
        return prefs.getString(KEY_MOBILE, null);
    }

    public void setMobileKey(String mobile) {
        put(KEY_MOBILE, mobile);
    }

    public String getCountryKey() {
        return prefs.getString(KEY_COUNTRY, null);
    }

    public void setCountryKey(String country) {
        put(KEY_COUNTRY, country);
    }

    /**
     * The stored picture of a device, null when none was stored.
     */
    public DeviceImage getDeviceImage(int deviceId) {
        String json = prefs.getString(KEY_DEVICE_IMAGE + deviceId, null);
        // Gson fills a DeviceImage from the JSON that setDeviceImage wrote under the same device
        // key.
        return json == null ? null : gson.fromJson(json, DeviceImage.class);
    }

    public void setDeviceImage(int deviceId, DeviceImage deviceImage) {
        // This overwrites any earlier picture of the same device.
        put(KEY_DEVICE_IMAGE + deviceId, gson.toJson(deviceImage));
    }

    /**
     * The push token; "" when none is stored, as Jsoup refuses null values.
     */
    public String getNotificationToken() {
        return prefs.getString(KEY_NOTIFICATION_TOKEN, "");
    }
}
