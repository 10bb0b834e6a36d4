package n3cs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Loads one image in the background: a url starting with "http" from the network, any other path
 * from the owner's assets, or a file with LoadFromFile. When done it calls owner.onLoadBitmap on
 * the UI thread; a cancelled load calls nothing.
 */
public class NBitmap {
    public int loadPurpose;
    public String saveName;
    public boolean error = false;
    /**
     * Bytes read, and the load's start and end in ms, decoding included.
     */
    public long size = 0;
    public long tStart = 0;
    public long tEnd = 0;

    private final NOnLoadBitmap owner;
    private Bitmap bitmap = null;
    private Bitmap newBitmap = null;
    private GetBitmap task = null;
    private String path;
    private boolean fromFile;

    public NBitmap(NOnLoadBitmap owner, int loadPurpose, String saveName) {
        this.owner = owner;
        this.loadPurpose = loadPurpose;
        this.saveName = saveName;
    }

    public void Load(String url) {
        start(url, false);
    }

    public void LoadFromFile(String path) {
        start(path, true);
    }

    private void start(String path, boolean fromFile) {
        this.path = path;
        this.fromFile = fromFile;
        // Progress is reported under the same id as WallMain's cached-file path uses.
        owner.setProgressID(loadPurpose + 1);
        task = new GetBitmap();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * The running load, so that a recycled cell can cancel it; null once cleared.
     */
    public AsyncTask<NBitmap, Void, NBitmap> getTask() {
        return task;
    }

    public void clearTask() {
        task = null;
    }

    public Bitmap getNewBitmap() {
        return newBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap() {
        bitmap = newBitmap;
    }

    public void delBitmaps() {
        bitmap = null;
        newBitmap = null;
    }

    private InputStream open(long[] length) throws IOException {
        if (fromFile)
            return new FileInputStream(path);
        if (path.startsWith("http")) {
            URLConnection connection = new URL(path).openConnection();
            length[0] = connection.getContentLength();
            return connection.getInputStream();
        }
        return owner.context.getAssets().open(path);
    }

    private static class GetBitmap extends AsyncTask<NBitmap, Void, NBitmap> {
        @Override
        protected NBitmap doInBackground(NBitmap... data) {
            NBitmap b = data[0];
            b.tStart = System.currentTimeMillis();
            InputStream in = null;
            try {
                long[] length = {-1};
                in = b.open(length);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0 && !isCancelled()) {
                    out.write(buffer, 0, n);
                    b.size += n;
                    if (length[0] > 0)
                        b.owner.setProgressInfo((int) (b.size * 100 / length[0]), b.loadPurpose + 1);
                }
                byte[] bytes = out.toByteArray();
                b.newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Exception e) {
                b.newBitmap = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            b.error = b.newBitmap == null;
            b.tEnd = System.currentTimeMillis();
            return b;
        }

        @Override
        protected void onPostExecute(NBitmap b) {
            b.owner.onLoadBitmap(b);
        }
    }
}
