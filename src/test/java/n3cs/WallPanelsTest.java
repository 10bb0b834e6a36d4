/*
 * Covers Wall's secondary panels: the server dialog opened by ten heart taps, the rate and
 * recommendation drawers reached by back presses, and the ad overlay after scrolling. Each test
 * starts its own Wall and reads results from views, started intents, preferences and Wall's
 * fields.
 */
package n3cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WallPanelsTest extends WallTestBase {
    @Test
    public void tenQuickHeartTapsOpenTheServerInfoAndPickAServer() {
        startWall();
        // Waits for a chosen server and for every server's transfer to be non-zero, that is, each
        // one measured.
        waitFor("measured servers", () -> wall.selServer > -1
                && wall.serversArray.stream().allMatch(server -> server.transfer != 0));
        // A choice put off while a server was still unmeasured is made again a second later.
        idle(1100);
        // Ten taps in a row, with 50 ms of looper time after each, open the dialog.
        for (int k = 0; k < 10; k++)
            click(R.id.heart);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The RadioGroup is the first child of the dialog's alert_data frame, one button per
        // server; the catalogue lists two.
        RadioGroup servers = (RadioGroup) ((android.widget.FrameLayout) dialog.findViewById(R.id.alert_data)).getChildAt(0);
        assertEquals(2, servers.getChildCount());
        String first = ((RadioButton) servers.getChildAt(0)).getText().toString();
        // first is passed as the message, so a failure prints the actual label.
        assertTrue(first, first.startsWith("127.0.0.1:8801/ - transfer: "));
        assertTrue(((RadioButton) servers.getChildAt(wall.selServer)).isChecked());
        // With two servers, 1 - selServer flips 0 to 1 and 1 to 0.
        int other = 1 - wall.selServer;
        servers.getChildAt(other).performClick();
        idle(500);
        assertFalse(dialog.isShowing());
        assertEquals(other, wall.selServer);
        // An even number of taps leaves the favourites as they were.
        assertTrue(wall.favor.isEmpty());
    }

    @Test
    public void backOpensTheRatePanelOnceThenTheRecommendations() {
        startWall();
        View rate = wall.findViewById(R.id.drawer_rate);
        View recom = wall.findViewById(R.id.drawer_recom);
        // The first back press shows the rate panel instead of leaving.
        wall.onBackPressed();
        assertEquals(View.VISIBLE, rate.getVisibility());
        click(R.id.drawer_rate_view);
        // The rate link starts an ACTION_VIEW intent whose data carries id= and the app's package
        // name.
        Intent store = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=" + wall.getPackageName()));
        click(R.id.drawer_rate_cancel);
        assertEquals(View.INVISIBLE, rate.getVisibility());

        // A second back press skips the rate panel and shows the recommendations.
        wall.onBackPressed();
        assertEquals(View.INVISIBLE, rate.getVisibility());
        assertEquals(View.VISIBLE, recom.getVisibility());
        ImageView app = wall.findViewById(R.id.drawer_recom_i1);
        // The icons are downloaded, so the test waits until the first ImageView holds a
        // BitmapDrawable.
        waitFor("the recommended apps", () -> app.getDrawable() instanceof BitmapDrawable);
        click(R.id.drawer_recom_i1);
        assertTrue(shadowOf(wall).getNextStartedActivity().getDataString().contains("n3cs.example.first"));
        click(R.id.drawer_recom_close);
        assertEquals(View.INVISIBLE, recom.getVisibility());

        wall.onBackPressed();
        click(R.id.drawer_recom_quit);
        assertTrue(wall.isFinishing());
        // After the one rate panel, rateCount in the activity's private preferences is 1;
        // setUpHost zeroes only the static counters.
        assertEquals(1, wall.getPreferences(Context.MODE_PRIVATE).getInt("rateCount", 0));
    }

    @Test
    public void scrollsPastTheAdCountShowNoOverlayWithoutALoadedAd() {
        startWall();
        // Six moves take the counter to 7, past the config's ads_full_ilosc of 5.
        for (int k = 0; k < 6; k++)
            click(R.id.btn_right);
        idle(2000);
        assertEquals("7/" + gallery().getAdapter().getCount(), counter());
        // No ad is loaded here, so ads_loading stays GONE while adsEnable remains true.
        assertEquals(View.GONE, wall.findViewById(R.id.ads_loading).getVisibility());
        assertTrue(wall.adsEnable);
    }
}
