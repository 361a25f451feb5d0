// Stand-in for Firebase Remote Config: the in-app defaults (read from the defaults XML) under the
// console's values, which are the settings "bravebex.remoteconfig.<key>" (system properties). As
// on a device that fetched and activated them at an earlier start, those values are in effect
// from the start, so a fetch succeeds and brings nothing new.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final String SETTING = "bravebex.remoteconfig.";
    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    /**
     * The settings are dropped here by both setters, unlike Firebase, which applies them to later
     * fetches.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {}

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) { return Tasks.forResult(null); }

    public synchronized void setDefaults(int xmlResId) {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) return;
        try (XmlResourceParser p = app.getApplicationContext().getResources().getXml(xmlResId)) {
            String tag = null, key = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) tag = p.getName();
                else if (e == XmlPullParser.END_TAG) tag = null;
                else if (e == XmlPullParser.TEXT && "key".equals(tag)) key = p.getText().trim();
                else if (e == XmlPullParser.TEXT && "value".equals(tag) && key != null) defaults.put(key, p.getText().trim());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad remote config defaults " + xmlResId, e);
        }
    }

    /**
     * No network call here: the task succeeds at once whatever the cache expiration, unlike
     * Firebase, which fetches from the backend.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) { return Tasks.forResult(null); }

    /** Nothing new was fetched, so nothing changes. */
    public boolean activateFetched() { return false; }

    public Task<Boolean> fetchAndActivate() { return Tasks.forResult(activateFetched()); }

    public Task<Void> ensureInitialized() { return Tasks.forResult(null); }

    public synchronized String getString(String key) {
        String v = System.getProperty(SETTING + key, defaults.get(key));
        return v == null ? "" : v;
    }

    /**
     * Only "true", in any case, counts as true here, while Firebase also accepts 1, t, yes, y and
     * on.
     */
    public boolean getBoolean(String key) { return "true".equalsIgnoreCase(getString(key)); }

    public long getLong(String key) {
        try { return Long.parseLong(getString(key)); } catch (NumberFormatException e) { return 0L; }
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String k : defaults.keySet()) all.put(k, new FirebaseRemoteConfigValue(getString(k)));
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(SETTING)) all.put(name.substring(SETTING.length()), new FirebaseRemoteConfigValue(System.getProperty(name)));
        }
        return all;
    }
}
