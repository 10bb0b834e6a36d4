/*
 * Holds the wall's image lists and drives single-image actions. setImage first checks the storage
 * permission for download, share and edit. It then swaps the matching button to an animated
 * hourglass, shows its progress text and loads the image, from the cached file when it exists or
 * from the given address otherwise. When NBitmap reports back, onLoadBitmap writes the file if it
 * is missing and hands either the path or the bitmap to mainApp's share, edit, wallpaper,
 * lock-screen or download action. loadData starts a WallContentReader for a list type, unless it
 * matches the last type or the new/top lists are already held. setData installs a list and closes
 * the parcels of the list it replaces.
 */
package n3cs.bet;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import n3cs.R;
import n3cs.Wall;
import n3cs.util.NBitmap;
import n3cs.util.NOnLoadBitmap;
import n3cs.util.NUtility;

public class WallMain extends NOnLoadBitmap {
    public static final int MY_PERMISSIONS_APP = 10;
    public static final int MY_PERMISSIONS_SHARE = 11;
    /**
     * The purpose codes 0 to 4 also index purposeToAdr, and purpose + 1 is used as the progress
     * id.
     */
    public static final int LOAD_TO_SHARE = 0;
    public static final int LOAD_TO_EDIT = 1;
    public static final int LOAD_TO_SETWALLPAPER = 2;
    public static final int LOAD_TO_SETLOCKWALLPAPER = 3;
    public static final int LOAD_TO_DOWNLOAD = 4;

    /**
     * Both are written at the start of every setImage call, before the permission check can
     * return, so they keep a request that was stopped for permission.
     */
    public static String lastFileToLoad;
    public static int lastLoadPurpose;

    private WallContentReader nLoadData = null;
    private final Handler handler = new Handler();
    private String lastListType = null;
    /**
     * This is the pending 30-second restore scheduled by setImage; it is removed when a load
     * completes or a new network load starts.
     */
    private Runnable startLoadBitmap = null;
    private ArrayList<WallBitmapItem> imgList = null;
    /**
     * The new and top lists are held only after the two-argument setData receives both lists
     * non-null; loadData then serves them without a reader.
     */
    private ArrayList<WallBitmapItem> imgListNew = null;
    private ArrayList<WallBitmapItem> imgListTop = null;
    private int width, height;

    Wall mainApp;

    public String getWallAddress(int n) { return mainApp.getWallAddress(n); }
    public String getListAddress(int n) { return mainApp.getListAddress(n); }
    public String getShareAddress(int n) { return mainApp.getShareAddress(n); }
    public String getDownloadAddress(int n) { return mainApp.getDownloadAddress(n); }

    public String moreApps;
    public String moreAppsImg;

    public int adsFullListPreloadMs;
    public int adsFullSetPreloadMs;
    public int adsFullIlosc;
    public String adsFullOpcjaPokaz;
    public int adsFullOpcjaPrzerwaSekund;

    final static int ADR_LIST = 0;
    final static int ADR_WALL = 1;
    final static int ADR_SHARE = 2;
    final static int ADR_DOWNLOAD = 3;

    /**
     * Maps a purpose to an address kind. For example, LOAD_TO_SHARE (0) gives ADR_SHARE (2), and
     * LOAD_TO_DOWNLOAD (4) gives ADR_DOWNLOAD (3).
     */
    public final static int[] purposeToAdr = {ADR_SHARE, ADR_WALL, ADR_WALL, ADR_WALL, ADR_DOWNLOAD};

    public WallMain(Wall app) {
        context = app;
        nBitmap = null;
        mainApp = app;
        width = NUtility.getRealScreenWidth(mainApp);
        height = NUtility.getRealScreenHeight(mainApp);
    }

    public void onLoadBitmap(NBitmap newBitmap) {
        // A load that ends without an image reports an error only when the bitmap is null or
        // flagged error; otherwise it returns silently.
        if (newBitmap == null || newBitmap.getNewBitmap() == null) {
            if (newBitmap == null || newBitmap.error)
                mainApp.error();
            return;
        }
        nBitmap = newBitmap;
        if (nBitmap.getNewBitmap() == null)
            return;

        // Removing the timeout keeps the 30-second restore from running after the load has
        // completed.
        if (startLoadBitmap != null) {
            handler.removeCallbacks(startLoadBitmap);
            startLoadBitmap = null;
        }

        nBitmap.setBitmap();

        // saveName is the file name that setImage computed with getWallpaperFileName.
        String f = nBitmap.saveName;
        File file = new File(f);
        // An existing file is reused and never overwritten. A file that could not be written whole
        // is removed, so the actions below that need it find none and report the failure.
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 85; a false return is turned into an exception so the partial
                // file gets deleted.
                if (!nBitmap.getBitmap().compress(Bitmap.CompressFormat.JPEG, 85, out))
                    throw new IOException("the image could not be written");
                out.flush();
            }
            catch (Exception ex) {
                file.delete();
            }
        }

        // Share, edit and download receive the file path, while both wallpaper purposes receive
        // the bitmap itself and do not depend on the file.
        if (nBitmap.loadPurpose == LOAD_TO_SHARE)
            mainApp.share(f);
        else if (nBitmap.loadPurpose == LOAD_TO_EDIT)
            mainApp.edit(f);
        else if (nBitmap.loadPurpose == LOAD_TO_SETWALLPAPER)
            mainApp.setWallpaperApp(nBitmap.getBitmap());
        else if (nBitmap.loadPurpose == LOAD_TO_SETLOCKWALLPAPER) {
            mainApp.setLockWallpaper(nBitmap.getBitmap());
        }
        else if (nBitmap.loadPurpose == LOAD_TO_DOWNLOAD) {
            mainApp.Download(f);
        }
    }

    public void deleteImage() {
        nBitmap = null;
    }

    public void setImage(String loadTo, int loadPurpose) {
        lastFileToLoad = loadTo;
        lastLoadPurpose = loadPurpose;

        // Only the purposes that write a file need the storage permission; the wallpaper purposes
        // go straight on.
        if (loadPurpose == LOAD_TO_DOWNLOAD
                || loadPurpose == LOAD_TO_SHARE
                || loadPurpose == LOAD_TO_EDIT) {
            if (ContextCompat.checkSelfPermission(mainApp, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mainApp.adsEnable = false;
                // The call returns without loading; the request stays in lastFileToLoad and
                // lastLoadPurpose.
                ActivityCompat.requestPermissions(mainApp, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_APP);
                ActivityCompat.shouldShowRequestPermissionRationale(mainApp, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return;
            }
        }

        ObjectAnimator oa = null;
        Drawable foldPic = null;
        final Button fbtn;
        final TextView pi;
        RelativeLayout objLayout = mainApp.findViewById(R.id.panel_main);
        // Each purpose has its own button and progress text; the button background is saved in
        // foldPic so the timeout can restore it.
        if (loadPurpose == LOAD_TO_SETWALLPAPER) {
            pi = objLayout.findViewById(R.id.click_wall_progress);
            fbtn = mainApp.findViewById(R.id.click_wall);
            foldPic = fbtn.getBackground();
            Drawable foldDrawable = mainApp.getResources().getDrawable(R.drawable.hour_glass_btn);
            fbtn.setBackground(foldDrawable);
            // 0 to 10000 spans the full Drawable level range, so the hourglass fills once per
            // 2-second cycle and then repeats.
            oa = ObjectAnimator.ofInt(foldDrawable, "level", 0, 10000);
        }
        else if (loadPurpose == LOAD_TO_SETLOCKWALLPAPER) {
            pi = objLayout.findViewById(R.id.click_block_progress);
            fbtn = mainApp.findViewById(R.id.click_block);
            foldPic = fbtn.getBackground();
            Drawable foldDrawable = mainApp.getResources().getDrawable(R.drawable.hour_glass_btn);
            fbtn.setBackground(foldDrawable);
            oa = ObjectAnimator.ofInt(foldDrawable, "level", 0, 10000);
        }
        else if (loadPurpose == LOAD_TO_DOWNLOAD) {
            pi = objLayout.findViewById(R.id.click_get_progress);
            fbtn = mainApp.findViewById(R.id.click_get);
            foldPic = fbtn.getBackground();
            Drawable foldDrawable = mainApp.getResources().getDrawable(R.drawable.hour_glass_btn);
            fbtn.setBackground(foldDrawable);
            oa = ObjectAnimator.ofInt(foldDrawable, "level", 0, 10000);
        }
        else if (loadPurpose == LOAD_TO_SHARE) {
            pi = objLayout.findViewById(R.id.click_share_progress);
            fbtn = mainApp.findViewById(R.id.click_share);
            foldPic = fbtn.getBackground();
            Drawable foldDrawable = mainApp.getResources().getDrawable(R.drawable.hour_glass_btn);
            fbtn.setBackground(foldDrawable);
            oa = ObjectAnimator.ofInt(foldDrawable, "level", 0, 10000);
        }
        else if (loadPurpose == LOAD_TO_EDIT) {
            pi = objLayout.findViewById(R.id.click_prog_progress);
            fbtn = mainApp.findViewById(R.id.click_prog);
            foldPic = fbtn.getBackground();
            Drawable foldDrawable = mainApp.getResources().getDrawable(R.drawable.hour_glass_btn);
            fbtn.setBackground(foldDrawable);
            oa = ObjectAnimator.ofInt(foldDrawable, "level", 0, 10000);
        }
        else {
            // Any other purpose gets no button or progress UI, but loading still goes ahead.
            pi = null;
            fbtn = null;
        }
        if (oa != null && pi != null) {
            oa.setDuration(2000);
            oa.setInterpolator(new LinearInterpolator());
            oa.setRepeatCount(ValueAnimator.INFINITE);
            oa.start();
            setProgressView(pi);
            // The progress id is the purpose plus one; for example, LOAD_TO_SETWALLPAPER (2) uses
            // id 3.
            setProgressInfo(0, loadPurpose + 1);
            ViewCompat.setElevation(pi, 1000);
            pi.setVisibility(View.VISIBLE);
            NUtility.animViewOpacity(pi, 0f, 1f);
        }

        String fn = mainApp.getWallpaperFileName(loadTo);
        // Any earlier image is dropped before the new load starts.
        deleteImage();
        File file = new File(fn);
        if (file.exists()) {
            nBitmap = new NBitmap(this, loadPurpose, fn);
            nBitmap.LoadFromFile(fn);
            setProgressID(loadPurpose + 1);
            // For a cached file, the progress text is stepped to 0, 33, 66 and 99 at 200, 400, 600
            // and 800 ms, whatever the load itself does; no timeout is scheduled on this path.
            for (int i = 0; i < 4; i++) {
                int j = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setProgressInfo(j * 33, loadPurpose + 1);
                    }
                }, i * 200 + 200);
            }
        }
        else {
            // An earlier request's timeout is removed so it cannot restore this request's button
            // early.
            if (startLoadBitmap != null) {
                handler.removeCallbacks(startLoadBitmap);
                startLoadBitmap = null;
            }
            nBitmap = new NBitmap(this, loadPurpose, fn);
            nBitmap.Load(loadTo);
            final Drawable foldPic2 = foldPic;

            // Restore the button and hide the progress if loading takes too long
            handler.postDelayed(startLoadBitmap = new Runnable() {
                public void run() {
                    if (fbtn != null) {
                        fbtn.setBackground(foldPic2);
                    }
                    if (pi != null) {
                        pi.setVisibility(View.INVISIBLE);
                    }
                }
            }, 30000);
        }
    }

    /**
     * Returns the live list itself; WallImageListAdapter holds on to this reference.
     */
    public ArrayList<WallBitmapItem> getDataList() {
        return imgList;
    }

    public void setData(ArrayList<WallBitmapItem> input) {
        if (imgList != null) {
            for (int i = 0; i < imgList.size(); i++) {
                if (imgList.get(i).parcel != null)
                    imgList.get(i).parcel.close();
            }
        }

        // Elements are copied into a new list with capacity 500, so later changes to the input
        // list do not reach the adapter.
        imgList = new ArrayList<>(500);
        imgList.addAll(input);
    }

    void gotoOffline() {
        mainApp.gotoOffline();
    }

    void setData(ArrayList<WallBitmapItem> input, ArrayList<WallBitmapItem> dataTop) {
        // loadData passes null for dataTop, so serving a held list never overwrites the held
        // lists.
        if (input != null && dataTop != null) {
            imgListNew = input;
            imgListTop = dataTop;
        }

        if (imgList != null) {
            for (int i = 0; i < imgList.size(); i++) {
                if (imgList.get(i).parcel != null)
                    imgList.get(i).parcel.close();
            }
        }

        imgList = new ArrayList<>(500);
        // A null input yields an empty list, which showList then displays.
        if (input != null)
            imgList.addAll(input);

        mainApp.showList();
    }

    public void resetLastListType() {
        lastListType = null;
    }

    public boolean loadData(String link, String listType, int pagesToLoad) {
        // Asking again for the same list type does nothing and returns false; resetLastListType
        // forces the next call through.
        if (lastListType != null && lastListType.equals(listType))
            return false;

        lastListType = listType;
        // A reader still running for the previous type is cancelled before the new type is
        // handled.
        if (nLoadData != null)
            nLoadData.cancel();

        if (listType.equals("new_ListaId") && imgListNew != null) {
            setData(imgListNew, null);
            return true;
        }
        if (listType.equals("top_ListaId") && imgListTop != null) {
            setData(imgListTop, null);
            return true;
        }

        // Constructing the reader is the only step taken here; it is kept so a later call can
        // cancel it.
        nLoadData = new WallContentReader(this, link, listType, pagesToLoad);
        return true;
    }

    void setServersCount(ArrayList<WallServerData> a) {
        mainApp.setServersCount(a);
    }

    ArrayList<WallServerData> getServersArray() { return mainApp.serversArray; }
    int getServersCount() { return mainApp.getServersCount(); }
    void selectServer(int n) { mainApp.selectServer(n); }
    int getSelServer() { return mainApp.selServer; }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
