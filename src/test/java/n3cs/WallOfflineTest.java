package n3cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import n3cs.bet.WallBitmapItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WallOfflineTest extends WallTestBase {
    private int menuIcon() {
        return shadowOf(wall.findViewById(R.id.click_menu).getBackground()).getCreatedFromResId();
    }

    @Test
    public void withoutTheCatalogueTheBundledListIsShown() throws Exception {
        stopStub();
        try {
            startWall();
            assertTrue(wall.secServer);
            assertEquals("1/3", counter());
            assertEquals("img/1", ((WallBitmapItem) gallery().getItemAtPosition(0)).getData());
            assertEquals(0, ShadowDialog.getShownDialogs().size());
        } finally {
            startStub();
        }
    }

    @Test
    public void laterFailuresShowTheOfflineDialogUntilARetryLoads() throws Exception {
        startWall();
        // The servers' probes end before the stub stops, so no late load can succeed.
        waitFor("a server choice", () -> wall.selServer > -1);
        idle(500);
        stopStub();
        Dialog dialog;
        try {
            // The next wallpapers' preloads fail: the first failure switches servers and reloads
            // the list, the next one shows the offline dialog.
            click(R.id.btn_right);
            waitFor("the offline dialog", () -> ShadowDialog.getLatestDialog() != null);
            dialog = ShadowDialog.getLatestDialog();
            assertEquals(wall.getString(R.string.no_internet),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            idle(3000);
            assertTrue(dialog.isShowing());
            assertEquals(View.INVISIBLE, wall.findViewById(R.id.btn_right).getVisibility());
            assertEquals(R.drawable.bic_offline, menuIcon());
        } finally {
            startStub();
        }
        // A retry, once a second, loads again; its first image closes the dialog.
        waitFor("the dialog to close", () -> !dialog.isShowing());
        waitFor("a wallpaper", () -> cellShown(0));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.btn_right).getVisibility());
        assertEquals(R.drawable.bic_set, menuIcon());
    }
}
