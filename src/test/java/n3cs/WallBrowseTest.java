/*
 * Covers moving through the gallery, preloading, cell recycling and Wall's server selection. Moves
 * are checked through the counter text, through cellShown, and through the gallery's scroll
 * offset, which equals the index times the screen width. The server tests read Wall's
 * serversArray, selServer and secServer directly. They also call selectServer after setting
 * transfer values and start times by hand.
 */
package n3cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import n3cs.bet.WallBitmapItem;
import n3cs.bet.WallImageListAdapter;
import n3cs.bet.WallServerData;

import org.junit.Test;

public class WallBrowseTest extends WallTestBase {
    @Test
    public void arrowsAndSwipeMoveOneWallpaper() {
        startWall();
        int n = gallery().getAdapter().getCount();
        click(R.id.btn_right);
        assertEquals("2/" + n, counter());
        waitFor("the second wallpaper", () -> cellShown(1));
        // The next two are preloaded before they are shown.
        waitFor("the preloads", () -> item(2).getBitmap() != null && item(3).getBitmap() != null);
        // One move scrolls exactly one screen width.
        assertEquals(wall.getResources().getDisplayMetrics().widthPixels, gallery().getScrollX());

        click(R.id.btn_left);
        assertEquals("1/" + n, counter());
        idle(500);
        assertEquals(0, gallery().getScrollX());

        // A quick swipe to the left settles on the next item and updates the counter.
        long t = SystemClock.uptimeMillis();
        // x falls from 250 to 60 in 30 ms, a fast leftward motion the gesture detector reports as
        // a fling. A negative velocity makes settle pick touchSel + 1.
        swipe(t, MotionEvent.ACTION_DOWN, 250);
        swipe(t + 10, MotionEvent.ACTION_MOVE, 200);
        swipe(t + 20, MotionEvent.ACTION_MOVE, 120);
        swipe(t + 30, MotionEvent.ACTION_UP, 60);
        // curSel changes as soon as the gesture settles; only the offset waits for the 250 ms
        // animation.
        assertEquals(1, gallery().getCurSel());
        assertEquals("2/" + n, counter());
        idle(500);
        assertEquals(gallery().getWidth(), gallery().getScrollX());
        waitFor("the swiped-to wallpaper", () -> cellShown(1));
    }

    @Test
    public void aRecycledCellDropsTheLoadOfItsFormerItem() throws Exception {
        startWall();
        waitFor("a server choice", () -> wall.selServer > -1);
        Bitmap first = item(0).getBitmap();
        WallImageListAdapter adapter = (WallImageListAdapter) gallery().getAdapter();
        int last = adapter.getCount() - 1;
        // The last item has not been loaded yet.
        assertNull(item(last).getBitmap());
        // The cell starts loading the last item, then serves the first, which is loaded.
        View cell = adapter.getView(last, null, gallery());
        adapter.getView(0, cell, gallery());
        // Twenty rounds of real sleep and looper idling give a late background load time to finish
        // and to post to the UI thread.
        for (int k = 0; k < 20; k++) {
            Thread.sleep(50);
            idle(100);
        }
        // Neither the item's bitmap nor the cell's image may have been replaced by the last item's
        // bitmap.
        assertTrue(item(0).getBitmap().sameAs(first));
        ImageView image = cell.findViewById(R.id.lv_image);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(first));
    }

    private WallBitmapItem item(int pos) {
        return (WallBitmapItem) gallery().getItemAtPosition(pos);
    }

    private void swipe(long time, int action, float x) {
        // y stays at 200, so only x changes between the events.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, 200, 0);
        gallery().dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void fastestServerIsChosenAndFetchesTheRecommendedApps() {
        startWall();
        click(R.id.btn_right);
        waitFor("a server choice", () -> wall.selServer > -1);
        // The choice waits for both servers' probes.
        for (WallServerData s : wall.serversArray)
            assertEquals("OK", s.status);
        ImageView i1 = wall.findViewById(R.id.drawer_recom_i1);
        ImageView i2 = wall.findViewById(R.id.drawer_recom_i2);
        waitFor("the recommended apps' images", () -> i1.getDrawable() instanceof BitmapDrawable && i2.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) i2.getDrawable()).getBitmap());
    }

    @Test
    public void selectServerPicksTheHighestTransferAndGivesUpOnSilentServers() {
        startWall();
        waitFor("two servers", () -> wall.serversArray.size() == 2);
        wall.selServer = -1;
        WallServerData first = wall.serversArray.get(0);
        WallServerData second = wall.serversArray.get(1);
        // The first server never answered within three seconds, the second measured 40 KB/s.
        first.transfer = 0;
        first.startTime = System.currentTimeMillis() - 4000;
        second.transfer = 40;
        second.n = 1;
        wall.selectServer(1);
        assertEquals(-2, first.transfer);
        assertEquals(1, wall.selServer);

        // A server still inside its three seconds postpones the choice.
        wall.selServer = -1;
        first.transfer = 0;
        // A fresh startTime puts the first server back inside its window, so selServer stays -1.
        first.startTime = System.currentTimeMillis();
        wall.selectServer(1);
        assertEquals(-1, wall.selServer);
    }
}
