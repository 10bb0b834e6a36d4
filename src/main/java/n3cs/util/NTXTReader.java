/*
 * Downloads text from a URL on an AsyncTask and passes it to the NOnTXTLoadData callback on the UI
 * thread. Load wraps this reader and the URL in a holder; the background step fills in the text,
 * and onPostExecute sends it back to the same reader's onLoad, which drops null results. Lines are
 * decoded as UTF-8 and each one gets a trailing "\n", so text without a final newline gains one.
 */
package n3cs.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class NTXTReader {
    private NOnTXTLoadData onLoadData = null;

    public NTXTReader(NOnTXTLoadData ev) {
        onLoadData = ev;
    }

    public void Load(String url) {
        GetTXTFromURL getTXT = new GetTXTFromURL();
        getTXT.execute(new NTXTReaderData(this, url));
    }

    /**
     * Carries the reader, the URL and the result between the background step and the UI step.
     */
    private class NTXTReaderData {
        String data = null;
        String url = null;
        NTXTReader reader = null;
        NTXTReaderData(NTXTReader nReader, String URL) {
            url = URL;
            reader = nReader;
        }
    }

    private static class GetTXTFromURL extends AsyncTask<NTXTReaderData, Void, NTXTReaderData> {
        private String getStringFromURL(String url) {
            String line;
            StringBuilder result = new StringBuilder();
            String lineFeed = "\n";
            InputStream in = null;
            try {
                URL url2 = new URL(url);
                URLConnection connection = url2.openConnection();
                // A missing content type is treated as a failure and returns null.
                if (connection.getContentType() != null && connection != null) {
                    in = connection.getInputStream();
                    // Uses a 3600-character buffer.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), 3600);
                    while ((line = rd.readLine()) != null) {
                        result.append(line).append(lineFeed);
                    }
                } else {
                    return null;
                }
                return result.toString();
            } catch (IOException e) {
                // Any I/O failure returns null, so the callback is not invoked.
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        @Override
        protected NTXTReaderData doInBackground(NTXTReaderData... data) {
            // Only the first argument is used; Load always passes exactly one.
            data[0].data = getStringFromURL(data[0].url);
            return data[0];
        }

        @Override
        protected void onPostExecute(NTXTReaderData data) {
            data.reader.onLoad(data.data);
        }
    }

    /**
     * Runs on the UI thread; a null result ends silently.
     */
    private void onLoad(String data) {
        if (data != null) {
            onLoadData.onLoadData(data);
        }
    }

}
