/*
 * Holds one Parcelable as a serialized Parcel snapshot and uses the given creator to rebuild a new
 * object from it on each get. put recycles and replaces the held parcel, put(null) clears it, and
 * close releases it; each method is synchronized on the instance. Write and restore failures are
 * swallowed only when the creator is Bitmap.CREATOR; for other types they propagate.
 */
package n3cs.util;

import android.graphics.Bitmap;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class NParcel<T extends Parcelable> implements AutoCloseable {

    private final Parcelable.Creator<T> creator;
    private Parcel cache;

    public NParcel(Parcelable.Creator<T> creator) {
        this.creator = creator;
    }

    public synchronized T get() {
        if (cache == null) {
            return null;
        }

        try {
            // Rewinds to the start so every get reads the whole snapshot, not from where the last
            // read stopped.
            cache.setDataPosition(0);

            return creator.createFromParcel(cache);
        } catch (BadParcelableException ex) {
            return null;
        } catch (RuntimeException ex) {
            if (creator != Bitmap.CREATOR) {
                throw ex;
            }
        }

        // Bitmapの復元に失敗した場合は null を返す
        return null;
    }

    public synchronized void put(T parcelable) {
        if (cache != null) {
            // Returns the old parcel to the pool before a new one is obtained.
            cache.recycle();
        }

        if (parcelable == null) {
            cache = null;
            return;
        }

        try {
            cache = Parcel.obtain();
            parcelable.writeToParcel(cache, 0);
        } catch (RuntimeException ex) {
            // Bitmapの直列化に失敗した場合は無視する
            if (creator != Bitmap.CREATOR) {
                throw ex;
            }
        }
    }

    @Override
    public synchronized void close() {
        if (cache == null) {
            return;
        }
        cache.recycle();
        cache = null;
    }
}
