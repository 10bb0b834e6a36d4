/*
 * Checks three helpers: NTXTReader hands text to its callback only on success, NUrlImage puts a
 * downloaded image into an ImageView, and NParcel stores a Bitmap and gives back a copy.
 */
package n3cs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import n3cs.WallTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NHelpersTest extends WallTestBase {
    @Test
    public void txtReaderHandsOnTheTextAndNothingOnFailure() {
        List<String> got = new ArrayList<>();
        NOnTXTLoadData ev = new NOnTXTLoadData() {
            @Override
            public void onLoadData(String str) {
                got.add(str);
            }
        };
        // The failing load starts first; after the config arrives, 500 ms more of looper time
        // leaves room for a late failure callback, so exactly one entry shows failures call
        // nothing.
        new NTXTReader(ev).Load("http://127.0.0.1:8801/nothing");
        new NTXTReader(ev).Load(CONFIG);
        waitFor("the config text", () -> got.size() == 1);
        idle(500);
        assertEquals(1, got.size());
        assertTrue(got.get(0).startsWith("{\"servers\":"));
    }

    @Test
    public void urlImageShowsTheDownloadedImage() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The image is set asynchronously, so the test waits for a BitmapDrawable; app1.jpg is 96
        // pixels wide.
        new NUrlImage(view, "http://127.0.0.1:8801/images/app1.jpg");
        waitFor("the image", () -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void parcelGivesACopyAndNullOnceCleared() {
        NParcel<Bitmap> parcel = new NParcel<>(Bitmap.CREATOR);
        assertNull(parcel.get());
        Bitmap bmp = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bmp.setPixel(1, 1, 0xff112233);
        // get returns a Bitmap rebuilt through Bitmap.CREATOR; its width and one set pixel prove
        // the contents survive.
        parcel.put(bmp);
        Bitmap copy = parcel.get();
        assertEquals(4, copy.getWidth());
        assertEquals(0xff112233, copy.getPixel(1, 1));
        // put(null) clears the store, so get returns null again.
        parcel.put(null);
        assertNull(parcel.get());
    }
}
