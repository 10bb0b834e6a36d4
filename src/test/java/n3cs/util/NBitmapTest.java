/*
 * Tests NBitmap loading from the HTTP server and from assets. The load helper starts a load and
 * runs the looper until the NOnLoadBitmap callback has handed the NBitmap back.
 */
package n3cs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import n3cs.WallTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NBitmapTest extends WallTestBase {
    /**
     * Every NBitmap whose callback ran; waitFor polls it for membership.
     */
    private final List<NBitmap> done = new ArrayList<>();

    private NBitmap load(String url) {
        NOnLoadBitmap owner = new NOnLoadBitmap() {
            @Override
            public void onLoadBitmap(NBitmap bmp) {
                done.add(bmp);
            }
        };
        owner.context = RuntimeEnvironment.getApplication();
        NBitmap b = new NBitmap(owner, 0, "saved.jpg");
        b.Load(url);
        waitFor(url, () -> done.contains(b));
        return b;
    }

    @Test
    public void aDownloadIsDecodedAndTimed() {
        NBitmap b = load("http://127.0.0.1:8801/list/2.jpg");
        assertFalse(b.error);
        assertEquals(360, b.getNewBitmap().getWidth());
        // size must equal the served file's byte count.
        assertEquals(new File("stubs/images/2.jpg").length(), b.size);
        assertTrue(b.tEnd >= b.tStart && b.tStart > 0);
        // A load fills only the new bitmap; getBitmap stays null until setBitmap moves it over.
        assertNull(b.getBitmap());
        b.setBitmap();
        assertEquals(b.getNewBitmap(), b.getBitmap());
    }

    @Test
    public void aMissingImageIsAnError() {
        NBitmap b = load("http://127.0.0.1:8801/list/999.jpg");
        assertTrue(b.error);
        assertNull(b.getNewBitmap());
    }

    @Test
    public void aPathIsReadFromTheAssets() {
        // A value without a scheme is read from the app's assets.
        NBitmap b = load("img/3.jpg");
        assertFalse(b.error);
        assertEquals(180, b.getNewBitmap().getWidth());
    }
}
