/*
 * Downloads the text at a URL on an AsyncTask worker thread and hands it to an EventListener on
 * the UI thread. doInBackground fetches the text with a GET. onPostExecute passes the result, or
 * null after any error, to the listener as event 0.
 */
package ads;

import android.os.AsyncTask;

import app.game.EventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask {
    private EventListener listener;
    private String url;

    public DownloadTask(String url, EventListener listener) {
        this.listener = listener;
        this.url = url;
    }

    /**
     * The params are unused; the URL comes from the constructor. Each line gets "\n" appended, so
     * a non-empty result always ends with a newline and CR LF endings become LF.
     */
    protected String downloadText(String... params) {
        HttpURLConnection urlConnection;
        BufferedReader reader = null;

        try {
            URL url = new URL(this.url);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            return (buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A null listener drops the result.
     */
    protected void deliverResult(String data) {
        super.onPostExecute(data);
        if (listener != null)
            listener.onEvent(0, data);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.downloadText((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((String) result);
    }
}
