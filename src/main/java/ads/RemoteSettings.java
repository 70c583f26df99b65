package ads;

import android.os.AsyncTask;

import app.game.EventListener;
import app.game.Preferences2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Key/value settings loaded from a JSON document of the form {"array": ["key_a_b", ...]}.
 */
public class RemoteSettings implements EventListener, Preferences2 {
    private boolean loading;
    private HashMap values = new HashMap();

    @Override
    public boolean isEnabled() {
        // True only while a download is in flight.
        return loading;
    }

    @Override
    public String getValue(String key) {
        if (values != null)
            if (values.containsKey(key))
                return (String) values.get(key);
        return null;
    }

    /**
     * The argument is appended to the base URL path. Old values are cleared first, so getValue
     * returns null until the response arrives. The system property "gems.settings.url" replaces
     * the base URL (for example http://127.0.0.1:8000/ for a server on this machine).
     */
    @Override
    public void setValue(String data) {
        setLoading(true);
        values.clear();
        try {
            DownloadTask task = new DownloadTask(System.getProperty("gems.settings.url", "https://config.example/") + data, this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception ignored) {
            // A failed start ends loading at once with no values.
            onEvent(0, null);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onEvent(int eventId, Object body) {
        // Loading ends even when the body is null or unparsable.
        setLoading(false);
        if (body instanceof String) {
            try {
                JSONObject json = new JSONObject((String) body);
                JSONArray arr = json.getJSONArray("array");
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    Object item = arr.opt(i);
                    if (item instanceof String) {
                        // entries have the form key_part1_part2
                        String[] parts = ((String) item).split("_");
                        if (parts != null) {
                            // Only entries with exactly three parts are kept. For example
                            // "color_ff_00" stores "ff_00" under "color". Entries with more or
                            // fewer underscores, and non-string items, are skipped.
                            if (parts.length == 3) {
                                String data = parts[1] + "_" + parts[2];
                                values.put(parts[0], data);
                            }

                        }
                    }

                }
            } catch (Exception ex) {
                // A parse error keeps whatever entries were stored before it.
                ex.printStackTrace();
            }
        }
    }
}
