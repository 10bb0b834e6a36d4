/*
 * Starts downloading one image from a URL on AsyncTask's thread pool as soon as it is constructed.
 * The stream is decoded with BitmapFactory, and the result goes to the Wall's setImageShare on the
 * main thread.
 */
package n3cs.bet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

import n3cs.Wall;

public class WallShareImg extends AsyncTask<WallShareImg.Data, Void, WallShareImg.Data> {

    @Override
    protected void onPostExecute(Data data) {
        data.main.setImageShare(data.bmp);
    }

    @Override
    protected Data doInBackground(Data... a) {
        // bmp is reset first; any exception leaves it null, so setImageShare receives null on
        // failure.
        a[0].bmp = null;
        try {
            InputStream content = new URL(a[0].url).openStream();
            a[0].bmp = BitmapFactory.decodeStream(content);
            content.close();
        } catch (Exception ex) {
        }
        return a[0];
    }

    class Data {
        Wall main;
        String url;
        Bitmap bmp;

        Data(Wall m, String u) {
            main = m;
            url = u;
        }
    }

    public WallShareImg(Wall main, String url) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Data(main, url));
    }
}
