/*
 * Drives Wall's action buttons and dialogs under Robolectric, using WallTestBase helpers such as
 * startWall, click, idle and waitFor. Each test triggers an action and then waits for what it
 * leaves behind: an alert text, a started intent, a file or a wallpaper bitmap. saved() builds the
 * expected file name from the item currently selected in the gallery, so it is only right while
 * the acted-on wallpaper is still selected. Storage actions call grantStorage first, except in the
 * tests of the permission flow itself.
 */
package n3cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import n3cs.bet.WallBitmapItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class WallActionsTest extends WallTestBase {
    private File saved() {
        // The item's data names the file. For example, data 42 gives Pictures/Wallpapers/42.jpg
        // under external storage.
        String id = ((WallBitmapItem) gallery().getItemAtPosition(gallery().getCurSel())).getData();
        return new File(Environment.getExternalStorageDirectory(), "Pictures/Wallpapers/" + id + ".jpg");
    }

    private void grantStorage() {
        // The grant is made on the application's shadow, so Wall's later permission checks pass.
        shadowOf(wall.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void waitForAlert(int alert, int message) {
        String text = wall.getString(message);
        // This polls until the alert's view shows the resolved text of the message resource.
        waitFor(text, () -> ((TextView) wall.findViewById(alert)).getText().toString().equals(text));
    }

    /**
     * Waits for the chooser that an action starts and returns the intent it offers.
     */
    private Intent chosen() {
        // A one-slot array lets the lambda keep the intent it pulled from the queue.
        Intent[] started = new Intent[1];
        // The permission request is started as an activity too: it is passed over.
        waitFor("a chooser", () -> (started[0] = shadowOf(wall).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        // The chooser wraps the intent it offers in EXTRA_INTENT.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void enterNumber(String text) {
        // Clicking the counter view opens the number dialog.
        click(R.id.num_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_input_edit)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Half a second covers the gallery's 250 ms scroll to the entered item.
        idle(500);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void numberDialogJumpsClampedAndIgnoresAnEmptyField() {
        startWall();
        int n = gallery().getAdapter().getCount();
        enterNumber("5");
        assertEquals("5/" + n, counter());
        // Entry 5 is index 4, so the offset is four cells, and a cell is as wide as the gallery.
        assertEquals(4 * gallery().getWidth(), gallery().getScrollX());
        waitFor("the fifth wallpaper", () -> cellShown(4));
        // An entry past the count clamps to the last item, and 0 clamps to the first.
        enterNumber("99");
        assertEquals(n + "/" + n, counter());
        enterNumber("0");
        assertEquals("1/" + n, counter());
        // An empty field changes nothing, so the counter and the offset stay at the first item.
        enterNumber("");
        assertEquals("1/" + n, counter());
        assertEquals(0, gallery().getScrollX());
    }

    @Test
    public void setWallpaperFromTheActionMenu() {
        startWall();
        View wallButton = wall.findViewById(R.id.click_wall);
        // Opening the menu hides click_menu once its fade ends and raises click_wall by
        // click_wall_bottom; the 500 ms idle covers both.
        click(R.id.click_menu);
        idle(500);
        assertEquals(View.INVISIBLE, wall.findViewById(R.id.click_menu).getVisibility());
        assertEquals(wall.click_wall_bottom, ((ViewGroup.MarginLayoutParams) wallButton.getLayoutParams()).bottomMargin);
        assertTrue(wall.click_wall_bottom > 0);

        click(R.id.click_wall);
        waitForAlert(R.id.alert_ok, R.string.set_wallpaper_ok);
        // This checks only the system flag; setLockScreen checks FLAG_LOCK.
        assertNotNull(shadowOf(WallpaperManager.getInstance(wall)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Setting the wallpaper also writes the image to the saved file.
        assertTrue(saved().length() > 0);

        // Closing the menu undoes both changes: click_menu shows again and the bottom margin
        // returns to 0.
        click(R.id.click_close_menu);
        idle(500);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.click_menu).getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) wallButton.getLayoutParams()).bottomMargin);
    }

    @Test
    public void aMissingImageTakesTheErrorPath() {
        startWall();
        // The id 999 is meant to fail. The failure shows up as secServer turning true and
        // click_wall keeping its set-wallpaper background.
        wall.setImage(new WallBitmapItem("999"), 2);
        waitFor("the switch of servers", () -> wall.secServer);
        assertEquals(R.drawable.bic_ustaw_tapete,
                shadowOf(wall.findViewById(R.id.click_wall).getBackground()).getCreatedFromResId());
    }

    @Test
    public void setLockScreen() {
        startWall();
        click(R.id.click_block);
        waitForAlert(R.id.alert_ok, R.string.set_lockwallpaper_ok);
        assertNotNull(shadowOf(WallpaperManager.getInstance(wall)).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void downloadThenShowOpensThePicker() {
        startWall();
        grantStorage();
        click(R.id.click_get);
        waitForAlert(R.id.alert_ok, R.string.download_wallpaper_ok);
        assertTrue(saved().length() > 0);
        View show = wall.findViewById(R.id.show);
        assertEquals(View.VISIBLE, show.getVisibility());
        show.performClick();
        // The show button asks for a picked image as an activity result.
        assertEquals(Intent.ACTION_PICK, shadowOf(wall).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void shareSendsTheSavedImage() {
        startWall();
        grantStorage();
        click(R.id.click_share);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(saved().length() > 0);
    }

    @Test
    public void editOffersTheSavedImageToSetAs() {
        startWall();
        grantStorage();
        click(R.id.click_prog);
        Intent attach = chosen();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Edit passes the same saved file, as the data of ACTION_ATTACH_DATA.
        assertEquals(Uri.fromFile(saved()), attach.getData());
    }

    @Test
    public void storagePermissionIsAskedFirstAndAGrantResumesTheAction() {
        startWall();
        click(R.id.click_get);
        idle(1000);
        // Without a grant, click_get asks for storage under request code 10 and writes nothing
        // yet.
        ShadowActivity.PermissionsRequest request = shadowOf(wall).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertFalse(wall.adsEnable);
        assertFalse(saved().exists());

        // Refused: nothing is loaded.
        wall.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(1000);
        assertFalse(saved().exists());

        grantStorage();
        // A grant under code 10 resumes the download with no second click.
        wall.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForAlert(R.id.alert_ok, R.string.download_wallpaper_ok);
        assertTrue(saved().length() > 0);
    }

    @Test
    public void shareAppSendsTheImageOrTextWithoutPermission() {
        startWall();
        click(R.id.ab_menu_4);
        ShadowActivity.PermissionsRequest request = shadowOf(wall).getLastRequestedPermission();
        // Sharing the app asks under code 11. A refusal still shares, as plain text with the store
        // link and no stream.
        assertEquals(11, request.requestCode);
        wall.onRequestPermissionsResult(11, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent text = chosen();
        assertEquals("text/plain", text.getType());
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        grantStorage();
        // Once storage is granted, the second share attaches share_app.jpg, and that file holds
        // data by the time the chooser appears.
        idle(1000);
        click(R.id.ab_menu_4);
        Intent image = chosen();
        File shareFile = new File(Environment.getExternalStorageDirectory(), "Pictures/Wallpapers/share_app.jpg");
        assertEquals(Uri.fromFile(shareFile), image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(shareFile.length() > 0);
    }
}
