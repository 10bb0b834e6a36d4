/*
 * Load stores the array name and starts GetJSONFromURL with one holder that carries the reader,
 * the url and the context. doInBackground fills the holder's text, and onPostExecute passes that
 * text to the callback given to the constructor. getArray parses a text with the path from the
 * most recent Load, so it is meant to be used after Load has run. The static getters need no
 * reader and can be chained: getObject feeds getString, and getInt reads a number from an array
 * that getArray returned.
 */
package n3cs.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON text in the background and hands it to NOnJSONLoadData.onLoadData on the UI thread.
 * The static getters give -1 or null where a value is missing or of another type.
 */
public class NJSONReader {
    private NOnJSONLoadData onLoadData = null;
    private String path = null;

    public NJSONReader(NOnJSONLoadData ev) {
        onLoadData = ev;
    }

    /**
     * A url that does not start with "http" is read from ctx's assets. path names the array that
     * getArray returns. Nothing is called on failure.
     */
    public void Load(String url, String path, Context ctx) {
        this.path = path;
        // The holder is the task's only input and output, so the reader and its text arrive
        // together in onPostExecute.
        new GetJSONFromURL().execute(new NJSONReaderData(this, url, ctx));
    }

    public JSONArray getArray(String data) {
        try {
            // Each call parses the whole text again. A text that is not a JSON object, or that
            // lacks the named array, gives null.
            return new JSONObject(data).getJSONArray(path);
        } catch (JSONException e) {
            return null;
        }
    }

    public static int getInt(JSONArray array, int index) {
        if (array == null)
            return -1;
        try {
            // getInt throws for an index out of range or a value it cannot convert to an int, so
            // those cases give -1 too. A stored -1 therefore looks the same as a failure.
            return array.getInt(index);
        } catch (JSONException e) {
            return -1;
        }
    }

    public static JSONObject getObject(JSONArray array, int index) {
        if (array == null)
            return null;
        // optJSONObject gives null both for a missing index and for a value that is not an object.
        return array.optJSONObject(index);
    }

    public static String getString(JSONObject object, String key) {
        if (object == null)
            return null;
        Object value = object.opt(key);
        // A number or a boolean under the key gives null rather than its text form.
        return (value instanceof String) ? (String) value : null;
    }

    private static class NJSONReaderData {
        /**
         * This stays null until the background read succeeds, and a null text makes onPostExecute
         * stay silent.
         */
        String data = null;
        String url;
        Context context;
        NJSONReader reader;

        NJSONReaderData(NJSONReader reader, String url, Context context) {
            this.reader = reader;
            this.url = url;
            this.context = context;
        }
    }

    private static class GetJSONFromURL extends AsyncTask<NJSONReaderData, Void, NJSONReaderData> {
        @Override
        protected NJSONReaderData doInBackground(NJSONReaderData... data) {
            InputStream in = null;
            try {
                if (data[0].url.startsWith("http"))
                    in = new URL(data[0].url).openStream();
                else
                    in = data[0].context.getAssets().open(data[0].url);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                // The bytes are decoded as UTF-8 only after all of them are read, so a multibyte
                // character split across two buffers is still decoded whole.
                data[0].data = out.toString("UTF-8");
            } catch (IOException e) {
                data[0].data = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            return data[0];
        }

        @Override
        protected void onPostExecute(NJSONReaderData data) {
            if (data.data != null)
                data.reader.onLoadData.onLoadData(data.data);
        }
    }
}
