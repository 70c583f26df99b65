// Stand-in for Firebase Remote Config (an AAR that Maven cannot put on a class path). There is no
// Firebase backend here: it serves the defaults it was given from an xml resource (the SDK's
// <defaultsMap> of <entry><key/><value/></entry>), every fetch completes unsuccessfully, and a key
// it does not know gives "" as in the SDK.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final HashMap<String, String> defaults = new HashMap<>();

    /**
     * Needs no FirebaseApp here; the SDK's getInstance throws IllegalStateException when the
     * default FirebaseApp has not been initialised.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return completed(true);
    }

    /**
     * Reads the defaults from the xml resource through the application's resources.
     */
    public Task setDefaultsAsync(int resourceId) {
        HashMap<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null)
                        read.put(key, value != null ? value : "");
                    if ("entry".equals(parser.getName())) key = value = null;
                    tag = null;
                }
            }
        } catch (Exception e) {
            return completed(false);
        }
        synchronized (defaults) {
            defaults.clear();
            defaults.putAll(read);
        }
        return completed(true);
    }

    public Task setDefaultsAsync(Map<String, Object> values) {
        synchronized (defaults) {
            defaults.clear();
            for (Map.Entry<String, Object> e : values.entrySet())
                defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return completed(true);
    }

    /**
     * No backend is reachable, so the fetch fails.
     */
    public Task fetch(long minimumFetchIntervalInSeconds) {
        return completed(false);
    }

    /**
     * Nothing was fetched, so there is nothing to activate.
     */
    public Task activate() {
        // Reports failure here; the SDK's activate completes successfully with a false result when
        // no fetched values are waiting.
        return completed(false);
    }

    public String getString(String key) {
        synchronized (defaults) {
            String v = defaults.get(key);
            return v != null ? v : "";
        }
    }

    private static Task completed(final boolean successful) {
        return new Task() {
            @Override
            public boolean isSuccessful() {
                return successful;
            }
        };
    }
}
