/*
 * Runs the main screen of a wallpaper browser. WallMain loads WallBitmapItem entries from
 * serverAdr into a horizontally paged gallery; on failure the code switches to the second server
 * address, then falls back to a repeating offline retry with a dialog. Each action button (share,
 * edit, set home or lock wallpaper, download) goes through setImage, which uses the per-purpose
 * lastLoad slots to drop repeated requests before handing the URL to WallMain. Wallpaper work runs
 * on worker threads whose status fields the main thread polls once a second. Favourites and launch
 * counters live in the activity's preferences, and interstitial ads follow a pattern string and a
 * minimum gap.
 */
package n3cs;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import n3cs.bet.WallBitmapItem;
import n3cs.bet.WallGetNum;
import n3cs.bet.WallGetRecommended;
import n3cs.bet.WallImageListAdapter;
import n3cs.bet.WallMain;
import n3cs.bet.WallServerData;
import n3cs.bet.WallShareImg;
import n3cs.util.NHorizontalListView;
import n3cs.util.NJSONReader;
import n3cs.util.NMenuButton;
import n3cs.util.NMessageBox;
import n3cs.util.NTProgressBar;
import n3cs.util.NUrlImage;
import n3cs.util.NUtility;

import ncs.util.NUrlSave;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything is wired in onCreate and initInterface, and saveData runs from onStop, so the
 * favourites and counters are written each time the activity stops, not only on explicit quit.
 */
public class Wall extends AppCompatActivity {
    /**
     * The two values are passed as the third argument of main.loadData. loadList uses
     * TIME_PRIMARY_SERVER while serverAdr still equals serverAdr1, and TIME_SECONDARY_SERVER once
     * gotoOffline has moved to serverAdr2.
     */
    public int TIME_PRIMARY_SERVER=3000;
    public int TIME_SECONDARY_SERVER =15000;
    public int UID =0;
    /**
     * Holds one URL per load purpose, indexed by the WallMain.LOAD_TO_* value passed to setImage.
     * A request whose URL matches its slot is ignored. The completion handlers clear their own
     * slot, and setNumInfo clears all five, so the same action on the same item can run again
     * after it finishes or after the selection moves.
     */
    private String[] lastLoad = new String[]{"","","","",""};
    ////////////////////////
    public boolean adsEnable=true;
    /**
     * Index into main.adsFullOpcjaPokaz, advanced by showAds each time an ad is ready. loadList,
     * the arrow buttons and onSetName reset it to 0, so the pattern restarts after each manual
     * page change.
     */
    int adsMainCounter=0;
    /**
     * ADS_LIST and ADS_SET are the values showAds accepts. ADS_SET selects
     * main.adsFullSetPreloadMs as the delay and any other value selects main.adsFullListPreloadMs.
     */
    int ADS_LIST=0;
    int ADS_SET=1;
    /**
     * Time in milliseconds of the last delayed ad. It starts at 0, so the first ad is not held
     * back by the minimum gap.
     */
    long adsMainTime =0;
    NTProgressBar progressBar;
    ////////////////////////
    private InterstitialAd mInterstitialAd;
    ////////////////////////
    Handler handler = new Handler();
    ////////////////////
    public int interfaceStage;
    /////////////////////////////////////
    public static final int INTERFACE_STAGE_LIST=0;
    /**
     * interfaceStage takes one of these two values; onBackPressed reads it to decide between
     * opening the rate or recommendation panel and leaving the activity.
     */
    public static final int INTERFACE_STAGE_RATE=5;
    ////////////////////////////////////
    public static final int BTN_LIST=0;
    /**
     * Indexes of the five NMenuButton instances built in initInterface, in icon order; the same
     * numbers go to NMenuButton.setSelected and setHide.
     */
    public static final int BTN_TOP=1;
    public static final int BTN_NEW=2;
    public static final int BTN_FAV=3;
    public static final int BTN_SHARE=4;
    /**
     * Milliseconds an alert text stays slid out before animOk or animError animates its margin
     * back.
     */
    public static final int TIME_ALERT_SHOW=2500;
    /////////////////////////////////////
    private WallMain main=null;
    /**
     * The gallery's cell width is set to main.getWidth(), so a scroll offset of width times n puts
     * item n in view.
     */
    private NHorizontalListView gallery;
    private RelativeLayout menuRate;
    private RelativeLayout menuRecom;
    private RelativeLayout  menuMain;
    public Wall activity=this;
    /**
     * Each entry is the data string of a WallBitmapItem. It is restored from the favorItem keys in
     * onCreate, toggled by the heart button and written back by saveData. Building the fav list
     * creates a new WallBitmapItem from each string.
     */
    public ArrayList<String> favor =new ArrayList<>(20);
    ////////////////////
    public static Context staticContext;
    ////////////////////
    Runnable startClickCounter=null;
    /**
     * Set by gotoOffline and cleared by the retry task or a dialog button. While it is true the
     * click_menu button does not open the action menu.
     */
    public boolean offline=false;
    /**
     * Addresses of the two recommended entries, filled by onGetRecommended and opened by the i1
     * and i2 images; null until that call.
     */
    private String recomm1=null;
    private String recomm2=null;
    private String rate=null;
    /**
     * Index into serversArray, or -1 while none is chosen. The address getters fall back to
     * element 0 for -1. Once it is above -1, selectServer returns at once, so a choice made in
     * showServerInfo is kept.
     */
    public int selServer=-1;
    /**
     * The list key that gotoOffline and the offline retries reload; loadTopList, loadNewList and
     * loadFavList update it before loading.
     */
    public String startList="new_ListaId";
    /**
     * Counts setNumInfo calls; when it reaches main.adsFullIlosc it restarts at 0 and a list ad is
     * offered.
     */
    int scrollCounter=0;
    ///////////////////////////////
    public final ArrayList<WallServerData> serversArray=new ArrayList<>(10);
    /**
     * Heart taps made with less than 2 seconds between them; the tenth such tap opens
     * showServerInfo.
     */
    private int heartClickCounter=0;
    /**
     * Static, so the value survives a recreated activity; onCreate still takes the stored
     * preference first and adds one.
     */
    private static int enterCount=0;
    private static int rateCount=0;
    /**
     * Set once by gotoOffline on its first call. The code shown here does not clear it, so later
     * calls to gotoOffline go straight to the offline handling and serverAdr stays at serverAdr2.
     */
    boolean secServer=false;
    /**
     * The offline dialog while it is shown, else null; gotoOffline builds it only when null, and
     * showList and endOnline test it to decide whether to restore the navigation buttons.
     */
    AlertDialog offDialog =null;
    /**
     * The single pending offline retry. Each new one is posted only after the previous one is
     * removed, so at most one is queued.
     */
    Runnable offRun=null;
    /**
     * Makes selectServer send the recommended request only once per activity instance.
     */
    boolean isRecommended=false;
    /**
     * Id of the notification channel created in createNotificationChannel.
     */
    public static String CHANNEL_ID = "Wallpaper";
    /**
     * Status 0, 1 or 2 as read by the check methods, one for each of the home-screen, lock-screen
     * and download actions; the wallpaper ones are written by worker threads.
     */
    volatile int wallpaperStatus;
    volatile int lockWallpaperStatus;
    int downloadStatus;
    /**
     * Count of running setBitmap workers for the home screen; isSetLockWallpaper does the same for
     * the lock screen. While it is above zero a new request re-posts itself every second, so only
     * one worker of each kind runs at a time.
     */
    volatile int isSetWallpaper=0;
    volatile int isSetLockWallpaper=0;
    public static int NOTIFICATION_ID=1000;
    /**
     * Base address passed to main.loadData. It starts as serverAdr1 and becomes serverAdr2 after
     * the first gotoOffline.
     */
    String serverAdr;
    String serverAdr1;
    String serverAdr2;
    /**
     * Gallery index at which animOk last ran. setNumInfo resets the get, wall and lock icons only
     * when the selection differs from it, so a finished action keeps its icon while the user stays
     * on that item.
     */
    public int lastGetNum=-1;
    /////////////////////////////
    /////////////////////////////
    public int btn_margin_left =0;
    /**
     * The margins below are read from the layout on the first initInterface run and then set to 0
     * on the action buttons. The open and close animations move each button between 0 and the
     * stored value, so the stored values must be captured before any animation runs.
     */
    public int btn_margin_right =0;
    public int click_share_right=0;
    public int click_get_left=0;
    public int click_wall_bottom=0;
    public int click_prog_end=0;
    public int click_prog_bottom=0;
    public int click_lock_bottom=0;
    public int click_lock_left=0;
    /**
     * True from a setImage call until the next setNumInfo. animOk and animError swap the button
     * icon only while it is true, so a result arriving after the user has paged on shows only the
     * sliding alert.
     */
    boolean setOk =false;

    /**
     * On API 19 and 20 only the translucent bar flags are added; from 19 on the decor view is laid
     * out stable and full screen so content runs behind the bars. From 21 the translucent flags
     * are cleared and the two colours are applied. Below 21 the colour arguments have no effect.
     */
    public static void setWindowStatusNav(Window wind, int status_color, int nav_color){
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ||
                android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
            WindowManager.LayoutParams layoutParams = wind.getAttributes();
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | layoutParams.flags);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wind.getDecorView().setSystemUiVisibility(   View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowManager.LayoutParams layoutParams = wind.getAttributes();
            // Translucent bars would override the colours set below.
            layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            wind.setStatusBarColor(status_color);
            wind.setNavigationBarColor(nav_color);
        }
    }
    /**
     * Turns a bitmap background into a repeating tile in both directions. A null background or any
     * drawable that is not a BitmapDrawable is left unchanged. mutate() gives this view its own
     * drawable state, so other views using the same resource keep their tile mode.
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }
    /**
     * Order matters here. WallMain must exist before the gallery cell width is taken from it, the
     * server addresses must be read before loadList compares serverAdr with serverAdr1, and the
     * gallery must be ready before the first load. initInterface runs after the heart setup and
     * retries itself until the menu has been measured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The security provider update runs only on API 19 and below; both failure kinds are
        // swallowed and startup carries on with the existing provider.
        if (android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.KITKAT) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (GooglePlayServicesRepairableException e) {
                // Indicates that Google Play services is out of date,
                // disabled, etc.
            } catch (GooglePlayServicesNotAvailableException e) {
                // Indicates a non-recoverable error; the ProviderInstaller is not able
                // to install an up-to-date Provider.
            }
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
////////////////////////////////////////////////////////////
        staticContext=getApplicationContext();
        // Both bars are made transparent, so the layout must leave room for them itself.
        setWindowStatusNav(getWindow(),Color.TRANSPARENT,Color.TRANSPARENT);
////////////////////////////////////////////////////////////
        serverAdr1=getResources().getString(R.string.server_adr1);
        serverAdr2=getResources().getString(R.string.server_adr2);
        // The first load always uses the primary address; gotoOffline changes it later.
        serverAdr=serverAdr1;
////////////////////////////////////////////////////////////
        setContentView(R.layout.activity_main);
////////////////////////////////////////////////////////////
        Button heart=findViewById(R.id.heart);
        ////////////////////////////////////////
        main = new WallMain(this);
        ////////////////////////////////////////
        menuMain = findViewById(R.id.panel_main);
        menuRate  = findViewById(R.id.drawer_rate);
        menuRecom = findViewById(R.id.drawer_recom);
        progressBar=menuMain.findViewById(R.id.progressMain);
        progressBar.hide();
        gallery=menuMain.findViewById(R.id.list_view);
        ////////////////////////////////////////////
        gallery.setCellWidth(main.getWidth());
        gallery.setMain(this);
        // Starts the "new_ListaId" list, since startList has that value on a fresh instance. The
        // favourites are read further down, after this load has been started.
        loadList(startList);
        ///////////////////////////////////////
        setInterfaceStage(INTERFACE_STAGE_LIST);
        ///////////////////////////////////////
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // The stored value wins when present; otherwise the current static value is kept. The
        // incremented count is saved by saveData and replaces the [LICZNIK] placeholder in
        // selectServer.
        enterCount=pref.getInt("enterCount", enterCount);
        enterCount++;
        rateCount=pref.getInt("rateCount", rateCount);
        int favorNum=pref.getInt("favorNum", 0);
        // Empty stored strings are skipped, so the restored list can be shorter than favorNum;
        // saveData then writes the shorter count.
        for (int i=0; i<favorNum;i++) {
            String itemU = pref.getString("favorItem"+i, "");
            if (itemU.length()>0)
                favor.add(itemU);
        }
        ///////////////////////////////////////
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NMenuButton.closeMenu();
                heartClickCounter++;
                // Example: ten taps each within 2 seconds of the previous one take the counter
                // from 1 to 10; on the tenth, 10 > 9 opens the server info and resets the counter.
                // That tenth tap still toggles the favourite below.
                if (heartClickCounter>9) {
                    showServerInfo();
                    heartClickCounter = 0;
                }
                if (startClickCounter!=null) {
                    handler.removeCallbacks(startClickCounter);
                    startClickCounter=null;
                }
                // The new Runnable is stored in startClickCounter in the same expression, so the
                // next tap can remove it.
                handler.postDelayed(startClickCounter=new Runnable() {
                    @Override
                    public void run() {
                        heartClickCounter=0;
                    }
                },2000);
                // Every tap also toggles the current item as a favourite, when there is one: an
                // empty list (offline, during a reload) has none.
                if (main.getDataList() == null || gallery.getCurSel() >= main.getDataList().size())
                    return;
                // The item is taken from the data list at the gallery's current index, so this
                // relies on the gallery and the list sharing positions.
                String itemU= main.getDataList().get(gallery.getCurSel()).getData();
                if (favor.contains(itemU))
                    favor.remove(itemU);
                else
                    favor.add(itemU);
                // The favourites menu button is hidden whenever the last favourite is removed and
                // shown again when the first is added.
                NMenuButton.setHide(BTN_FAV, favor.size()==0);
                checkFavor();
            }
        });
          ///////////////////////////////////////
        menuMain.setBackground(getResources().getDrawable(R.drawable.bkg_2));
        // The tile fix has to follow setBackground, because it works on the drawable currently
        // attached.
        fixBackgroundRepeat(menuMain);
        ////////////////////////////////////////////
        initInterface();
        ///////////////////////////////////////
        MobileAds.initialize(this, getResources().getString(R.string.admob_konto));
        ///////////////////////////////////////
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_fullscreen));
        // The first interstitial is requested here; showAds only shows it once isLoaded() is true.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // After an ad is closed, onAdClosed requests the next one, so isLoaded() can become true
        // again for the next showAds.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });
        ///////////////////////////////////////////////
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed token request is dropped silently; nothing retries it in this
                        // method.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // Each bracketed placeholder is replaced in turn: the app id resource, the
                        // default locale, the current local time as HH:mm and the instance token.
                        // The finished address is handed to NUrlSave.
                        String saveUrl="https://app-server.example/android/powiadomienia_push.php?opcja=dodaj&applicationId=[APID]&tokenFCM=[FCM]&jezyk=[LANG]&godzina=[HOUR]";
                        saveUrl=saveUrl.replace("[APID]", Integer.toString(getResources().getInteger(R.integer.app_id)));
                        saveUrl=saveUrl.replace("[LANG]", Locale.getDefault().toString());
                        saveUrl=saveUrl.replace("[HOUR]", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
                        saveUrl=saveUrl.replace("[FCM]", token);
                        NUrlSave urlSave = new NUrlSave();
                        // NUrlSave is created per token, and no result from it is read here.
                        urlSave.save(saveUrl);
                    }
                });
        ////////////////////////////////////////
        createNotificationChannel();
    }
    /**
     * The name and description strings are fixed here rather than taken from resources, so they
     * are not translated.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Wallpapers4K";
            String description = "Best wallpapers 4K";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * The first call switches to serverAdr2 and reloads startList. Later calls hide the arrows,
     * show the offline icon, set offline and queue a reload 1 second later; the dialog is built
     * only if none is showing. Each further call replaces the pending reload.
     */
    public void gotoOffline( ) {
        // The first item's contents are dropped before any reload so it does not linger over the
        // new list.
        if (main.getDataList()!=null && main.getDataList().size()>0)
            main.getDataList().get(0).delContents();
        if (!secServer) {
            secServer=true;
            serverAdr=serverAdr2;
            // resetLastListType runs before loadList so WallMain treats the reload as a new list
            // rather than a repeat.
            main.resetLastListType();
            loadList(startList);
            return;
        }
        // offDialog is null only on the first offline pass, so the arrow and icon changes are made
        // once per dialog.
        if (offDialog==null) {
            closeMainMenu();
            Button btn_left=findViewById(R.id.btn_left);
            Button btn_right=findViewById(R.id.btn_right);
            btn_left.setVisibility(View.INVISIBLE);
            btn_right.setVisibility(View.INVISIBLE);
            Button click=menuMain.findViewById(R.id.click_menu);
            click.setBackground(getResources().getDrawable(R.drawable.bic_offline));
        }
        offline=true;
        // Removing the old retry first keeps a single reload scheduled, however often this method
        // runs.
        if (offRun!=null) {
            handler.removeCallbacks(offRun);
            offRun=null;
        }
        handler.postDelayed(offRun=new Runnable() {
            @Override
            public void run() {
                // serverAdr1 is re-read, but serverAdr is not changed, so the retry loads from
                // whichever address is current.
                serverAdr1=getResources().getString(R.string.server_adr1);
                offline = false;
                main.resetLastListType();
                loadList(startList);
            }
        }, 1000);
        // With the dialog already up, only the retry is rescheduled.
        if (offDialog!=null)
            return;
        // The dialog cannot be cancelled by back or outside touch, so one of its two buttons must
        // be used; both cancel the pending retry and reload at once.
        offDialog=new AlertDialog.Builder(activity)
                //set title
                .setTitle(null)
                //set message
                .setMessage(this.getResources().getString(R.string.no_internet))
                //set positive button
                .setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        offDialog.dismiss();
                        offDialog=null;
                        if (offRun!=null) {
                            handler.removeCallbacks(offRun);
                            offRun=null;
                        }
                        serverAdr1=getResources().getString(R.string.server_adr1);
                        offline = false;
                        main.resetLastListType();
                        loadList(startList);
                    }
                })
                //set negative button
                .setNegativeButton(R.string.turn_on_internet, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        offDialog.dismiss();
                        offDialog=null;
                        if (offRun!=null) {
                            handler.removeCallbacks(offRun);
                            offRun=null;
                        }
                        serverAdr1=getResources().getString(R.string.server_adr1);
                        offline = false;
                        main.resetLastListType();
                        loadList(startList);
                        // Besides the reload, this button opens the system Wi-Fi settings screen.
                        Intent intent1 = new Intent();
                        intent1.setAction(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent1);
                    }
                })
                .setCancelable(false)
                .show();
    }
    /**
     * Acts only while the offline dialog is up and the list has at least one item: it dismisses
     * the dialog, slides the arrows back to their stored margins and restores the normal menu
     * icon. It touches only the dialog and these views.
     */
    public void endOnline( ) {
        if (offDialog!=null) {
            ArrayList<WallBitmapItem> dataList = main.getDataList();
            if (dataList!=null && dataList.size()>0) {
                offDialog.dismiss();
                offDialog = null;
                Button btn_left = findViewById(R.id.btn_left);
                Button btn_right = findViewById(R.id.btn_right);
                NUtility.animLeftMargin(btn_left, 0, btn_margin_left);
                NUtility.animRightMargin(btn_right, 0, btn_margin_right);
                btn_left.setVisibility(View.VISIBLE);
                btn_right.setVisibility(View.VISIBLE);
                Button click = menuMain.findViewById(R.id.click_menu);
                click.setBackground(getResources().getDrawable(R.drawable.bic_set));
            }
        }
    }
    /**
     * Appends the given servers to serversArray; it keeps no duplicate check and does not clear
     * earlier entries.
     */
    public void setServersCount (ArrayList<WallServerData> servers) {
        serversArray.addAll(servers);
    }
    public int getServersCount ( ) {
        return serversArray.size();
    }
    /**
     * Reads entries 0 and 1 of the array; the first fills the i1 image and recomm1, the second the
     * i2 image and recomm2. The addresses are later shown in showServerInfo and opened by the
     * image clicks.
     */
    public void onGetRecommended(JSONArray data) {
        for (int k=0; k<2; k++) {
            JSONObject item = NJSONReader.getObject(data, k);
            String adres = NJSONReader.getString(item, "adres");
            String img = NJSONReader.getString(item, "img");
            if (k==0) {
                new NUrlImage(menuRecom.findViewById(R.id.drawer_recom_i1), img);
                recomm1=adres;
            } else {
                new NUrlImage(menuRecom.findViewById(R.id.drawer_recom_i2), img);
                recomm2=adres;
            }
        }
    }
    public void showServerInfo() {
        String info="app_id: "+getResources().getInteger(R.integer.app_id)+"\r\n\r\n";
        info+="applicationId: "+getPackageName()+"\r\n\r\n";
        info+="Rozdzielczość urządzenia: "+NUtility.getScreenWidth(this)+"x"+NUtility.getScreenHeight(this)+"\r\n\r\n";
        ////////////
        info+="Adres listy:"+"\r\n"+main.getListAddress(selServer).replace("http://", "")+"\r\n\r\n";
        info+="Adres do Ustaw:"+"\r\n"+main.getWallAddress(selServer).replace("http://", "")+"\r\n\r\n";
        info+="Adres do Pobierz:"+"\r\n"+main.getDownloadAddress(selServer).replace("http://", "")+"\r\n\r\n";
        info+="Adres do Udostępnij:"+"\r\n"+main.getShareAddress(selServer).replace("http://", "")+"\r\n\r\n";
        if (recomm1!=null && recomm2!=null)
            info+="Adresy polecane:"+"\r\n"+recomm1.replace("https://", "")+"\r\n"+recomm2.replace("https://", "")+"\r\n\r\n";
        else
            info+="Adresy polecane:"+"\r\n"+"Nie pobrano"+"\r\n\r\n";
        if (rate!=null)
            info+="Adres oceny:"+"\r\n"+rate.replace("https://", "");
        else
            info+="Adres oceny:"+"\r\n"+"Nie pobrano";
        final NMessageBox messageBox=new NMessageBox(activity, info, "Informacja o aplikacji", 0,0);
        // One radio button per server; each selects that server and closes the box.
        final AppCompatRadioButton[] rb=new AppCompatRadioButton[serversArray.size()+1];
        final RadioGroup rg=new RadioGroup(this);
        rg.setOrientation(RadioGroup.VERTICAL);
        for (int k=0; k<serversArray.size(); k++) {
            rb[k]=new  AppCompatRadioButton(this);
            // Ids start at 100, which keeps them away from small ids that the RadioGroup might
            // otherwise clash with.
            rb[k].setId(k+100);
            String txt=serversArray.get(k).address.replace("http://", "");
            // Negative transfer values, such as the -2 set by selectServer for a server that timed
            // out, show as 0 KB/s.
            txt+=" - transfer: "+Math.max(0, serversArray.get(k).transfer)+" KB/s ("+serversArray.get(k).n+")";
            txt+=" "+serversArray.get(k).status;
            rb[k].setText(txt);
            rb[k].setTextSize(18);
            rb[k].setTextColor(Color.LTGRAY);
            rg.addView(rb[k]);
            final int kk=k;
            rb[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageBox.close();
                    // A manual choice sets selServer above -1, which stops selectServer from
                    // picking automatically afterwards.
                    selectSelServer( kk);
                }
            });
        }
        // The current server, if any, is shown as checked when the box opens.
        if (selServer>-1)
            rb[selServer].setChecked(true);
        messageBox.getView().addView(rg);
    }
    public void selectSelServer(int nServer) {
        selServer=nServer;
    }
    /**
     * Picks the server with the highest transfer among those whose n is at least minN. A server
     * still at transfer 0 blocks the choice: within 3 seconds of its startTime the whole selection
     * is retried a second later, after that it is marked -2. Example: transfers 120 (n 5) and 300
     * (n 2) with minN 3 pick server 0.
     */
    public void selectServer(final int minN) {
        if (selServer>-1)
            return;
        final ArrayList<WallBitmapItem> tmpList= main.getDataList();
        boolean adapterChanged;
        int maxTrans=0;
        for (int k=0; k<serversArray.size();k++) {
            // After the first call no placeholder is left, so later replacements change nothing.
            serversArray.get(k).getRecommended=serversArray.get(k).getRecommended.replace("[LICZNIK]", Integer.toString(enterCount));
            if (serversArray.get(k).transfer==0) {
                // A server with no transfer figure 3000 ms after its startTime is given up as -2,
                // so it can no longer win the comparison below, whose threshold starts at 0.
                if (new Date().getTime()>serversArray.get(k).startTime+3000) {
                    serversArray.get(k).transfer = -2;
                    // The list is walked from the end so removing an item does not shift the
                    // indexes still to be visited.
                    int pos = tmpList.size() - 1;
                    adapterChanged = false;
                    while (pos > -1) {
                        if (tmpList.get(pos).getSelServer() == k) {
                            WallBitmapItem removed = tmpList.remove(pos);
                            // Each item bound to the dropped server is replaced by a new
                            // WallBitmapItem built from the same data, inserted at its recorded
                            // position, so the item is no longer tied to that server.
                            tmpList.add(removed.position, new WallBitmapItem(removed.getData()));
                            adapterChanged = true;
                        }
                        pos--;
                    }
                    // The adapter is notified once, after all replacements, and only when
                    // something changed.
                    if (adapterChanged && gallery != null) {
                        BaseAdapter adapter = (BaseAdapter) gallery.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                } else {
                    // Both here and in the retry, selServer is set to -1, because an earlier
                    // server in this loop may already have been picked; otherwise the retry would
                    // return at its first check.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selServer = -1;
                            Wall.this.selectServer(minN);
                        }
                    }, 1000);
                    selServer = -1;
                    return;
                }
            }
            // Strict greater-than means a tie keeps the earlier server; setNumInfo runs each time
            // a better server is found.
            if (serversArray.get(k).n>=minN && serversArray.get(k).transfer>maxTrans) {
                selServer=k;
                maxTrans=serversArray.get(k).transfer;
                setNumInfo();
            }
        }
        // The recommended request goes to the chosen server's address, once, and only when that
        // address is present.
        if (selServer>-1 && serversArray.get(selServer).getRecommended!=null && !isRecommended) {
            new WallGetRecommended(this, serversArray.get(selServer).getRecommended, "data");
            isRecommended=true;
        }

    }
    /**
     * Out-of-range indexes, including -1, fall back to the first server, so these getters need at
     * least one entry in serversArray.
     */
    public String getWallAddress(int nServer) {
        if (nServer> -1 && nServer<serversArray.size())
            return serversArray.get(nServer).wallAddr;
        else {
            return serversArray.get(0).wallAddr;
        }
    }
    public String getListAddress(int nServer) {
        if (nServer> -1 && nServer<serversArray.size())
            return serversArray.get(nServer).listAddr;
        else {
            return serversArray.get(0).listAddr;
        }
    }
    public String getShareAddress(int nServer) {
        if (nServer> -1 && nServer<serversArray.size())
            return serversArray.get(nServer).shareAddr;
        else {
            return serversArray.get(0).shareAddr;
        }
    }
    public String getDownloadAddress(int nServer) {
        if (nServer> -1 && nServer<serversArray.size())
            return serversArray.get(nServer).downloadAddr;
        else {
            return serversArray.get(0).downloadAddr;
        }
    }
    /**
     * The current data list is cleared in place before anything else, and the gallery returns to
     * the start. "fav" builds a list from the favourites without a server call; "top_ListaId" and
     * "new_ListaId" select their menu button; every key other than "fav" then goes to
     * main.loadData.
     */
    public void loadList(final String URL) {
        if (main.getDataList() != null)
            main.getDataList().clear();
        BaseAdapter adapter=null;
        if (gallery!=null) {
            adapter= (BaseAdapter)gallery.getAdapter();
            gallery.scrollTo(0);
            adsMainCounter=0;
        }
        switch (URL) {
            case "fav":
                // A second tap on the favourites button while it is selected returns here.
                if (NMenuButton.getSelected()==BTN_FAV)
                    return;
                if (adapter!=null)
                    adapter.notifyDataSetChanged();
                NMenuButton.setSelected(BTN_FAV);
                ArrayList<WallBitmapItem> list = new ArrayList<>(20);
                for (int k = 0; k < favor.size(); k++)
                    list.add(new WallBitmapItem(favor.get(k)));
                // With no favourites the list stays empty and showList is not called.
                if (list.size() > 0) {
                    main.setData(list);
                    showList();
                }
                return;
            case "top_ListaId":
                NMenuButton.setSelected(BTN_TOP);
                break;
            case "new_ListaId":
                NMenuButton.setSelected(BTN_NEW);
                break;
        }
        // Clearing the last list type makes loadData treat this as a fresh request even for the
        // same key.
        main.resetLastListType();
        // The argument pair is chosen by comparing serverAdr to serverAdr1. The adapter is
        // refreshed only when loadData returns true and a gallery adapter already exists.
        if (main.loadData(serverAdr,URL,(serverAdr.equals(serverAdr1))?TIME_PRIMARY_SERVER:TIME_SECONDARY_SERVER) && adapter!=null)
            adapter.notifyDataSetChanged();
    }
    public void loadTopList() {
        // Updating startList first makes any offline retry reload this same list.
        startList="top_ListaId";
        loadList("top_ListaId");
    }
    public void loadNewList() {
        startList="new_ListaId";
        loadList("new_ListaId");
    }
    public void loadFavList() {
        startList="fav";
        loadList("fav");
    }
    /**
     * A new adapter over main replaces the old one each time. While the offline dialog is up the
     * counter, arrows and menu icon are left for endOnline to restore.
     */
    public void showList() {
        WallImageListAdapter adapter=new WallImageListAdapter(main);
        gallery.setAdapter(adapter);
        if (offDialog==null) {
            setNumInfo();
            Button btn_left = findViewById(R.id.btn_left);
            Button btn_right = findViewById(R.id.btn_right);
            btn_left.setVisibility(View.VISIBLE);
            btn_right.setVisibility(View.VISIBLE);
            Button click = menuMain.findViewById(R.id.click_menu);
            click.setBackground(getResources().getDrawable(R.drawable.bic_set));
        }
    }
    /**
     * Scales the view to 120% over 50 ms and back over another 50 ms as a tap feedback.
     */
    void animationScale(final TextView clickItem) {
        clickItem.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(50)
                .withEndAction(new Runnable() {
                    public void run() {
                        clickItem.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(50);
                    }
                });
    }
    /**
     * Shows the filled heart when the current item's data string is in favor. When the selection
     * is past the end of the list the icon is left as it was.
     */
    void checkFavor() {
        Button heart =findViewById(R.id.heart);
        final int curSel = gallery.getCurSel();
        if (curSel < main.getDataList().size()) {
            String itemU = main.getDataList().get(curSel).getData();
            if (favor.contains(itemU)) {
                heart.setBackground(getResources().getDrawable(R.drawable.bic_heart_2));
            } else {
                heart.setBackground(getResources().getDrawable(R.drawable.bic_heart_1));
            }
        }
    }
    /**
     * Builds a path under the external storage Pictures folder, in a subfolder named after the app
     * with spaces replaced by hyphens, using the last segment of the URL. Example: a URL ending in
     * "/img/a1.jpg" gives ".../Pictures/<app-name>/a1.jpg".
     */
    public String getWallpaperFileName(String URL) {
        String tmp[] = URL.split("/");
        File filepath2 = Environment.getExternalStorageDirectory();
        File dir2 = new File(filepath2.getPath() + File.separator + "Pictures" + File.separator + getResources().getString(R.string.app_name).replace(" ", "-"));
        // The folder is created on each call; the result of mkdirs is not checked.
        dir2.mkdirs();
        UID++;
        return dir2.getPath() + "/" + tmp[tmp.length - 1];
    }
    /**
     * Gets the item URL for this purpose, drops the request if the slot already holds that URL,
     * and marks setOk so the result changes the button icon. The old image is deleted first, and
     * 100 ms later the new load starts and a set ad may be offered.
     */
    public void setImage(WallBitmapItem item, final int loadPurpose) {
        // WallMain.purposeToAdr maps each load purpose to the address kind used for the item URL.
        String URL=item.getUrl(main,WallMain.purposeToAdr[loadPurpose],0);
        if (URL.equals(lastLoad[loadPurpose]))
            return;
        lastLoad[loadPurpose] = URL;
        setOk = true;
        main.deleteImage();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                main.setImage(URL, loadPurpose);
                showAds(ADS_SET);
            }
        }, 100);
    }
    /**
     * The existence of the file decides the result; downloadStatus is never 1 on this path, so the
     * check resolves on its first tick one second later.
     */
    public void Download(String URL) {
        // An empty VM policy turns off the StrictMode checks for this process from here on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        File tmpfile = new File(URL);
        // downloadStatus is 0 failed, 1 in progress, 2 done, as wallpaperStatus and
        // lockWallpaperStatus are for the home and lock screens. The check methods poll them every
        // second while they are 1.
        downloadStatus = 0;
        if (tmpfile.exists()) {
            downloadStatus = 2;
        }
        checkDownloadWallpaper();
    }
    void checkDownloadWallpaper() {
        // Polls once per second until the status leaves 1. Each result branch clears its lastLoad
        // slot, so the next tap on Download runs again.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Success slides in the alert, hides the progress text and fades in the "show"
                // button, which fades out after 2.5 seconds and is hidden 500 ms later.
                if (downloadStatus == 2) {
                    animOk(findViewById(R.id.click_get), getResources().getString(R.string.download_wallpaper_ok), getResources().getDrawable(R.drawable.bic_pobierz));
                    lastLoad[WallMain.LOAD_TO_DOWNLOAD]="";
                    progressBar.hide();
                    RelativeLayout panel = findViewById(R.id.panel_main);
                    TextView prog=panel.findViewById(R.id.click_get_progress);
                    prog.setVisibility(View.INVISIBLE);
                    final Button show=findViewById(R.id.show);
                    NUtility.animButtonOpacity(show,0,1);
                    show.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NUtility.animButtonOpacity(show,1,0);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    show.setVisibility(View.INVISIBLE);
                                }
                            },500);
                        }
                    },2500);
                } else if (downloadStatus == 0) {
                    animError(findViewById(R.id.click_get), getResources().getString(R.string.download_wallpaper_error), getResources().getDrawable(R.drawable.bic_pobierz));
                    lastLoad[WallMain.LOAD_TO_DOWNLOAD]="";
                    progressBar.hide();
                    RelativeLayout panel = findViewById(R.id.panel_main);
                    TextView prog=panel.findViewById(R.id.click_get_progress);
                    prog.setVisibility(View.INVISIBLE);
                } else {
                    // Any other value keeps polling one second later.
                    checkDownloadWallpaper();
                }
            }
        }, 1000);
    }
    /**
     * Restores the five action icons and hides the progress indicators before closing the menu, so
     * nothing stays in a loading state when gotoOffline takes over.
     */
    public void error() {
            Button sh=findViewById(R.id.click_share);
            sh.setBackground(getResources().getDrawable(R.drawable.bic_share));
            Button prog=findViewById(R.id.click_prog);
            prog.setBackground(getResources().getDrawable(R.drawable.bic_ustaw_inne));
            Button wall=findViewById(R.id.click_wall);
            wall.setBackground(getResources().getDrawable(R.drawable.bic_ustaw_tapete));
            Button lock=findViewById(R.id.click_block);
            lock.setBackground(getResources().getDrawable(R.drawable.bic_ustaw_blokade));
        Button get=findViewById(R.id.click_get);
        get.setBackground(getResources().getDrawable(R.drawable.bic_pobierz));
        progressBar.hide();
        RelativeLayout panel = findViewById(R.id.panel_main);
        TextView share=panel.findViewById(R.id.click_share_progress);
        share.setVisibility(View.INVISIBLE);
        closeMainMenu();
        gotoOffline();
    }
    public void share(String URL) {
        // The share slot is cleared at once, so sharing the same image again reloads it.
        lastLoad[WallMain.LOAD_TO_SHARE]="";
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent shareIntent;
        File imageFileToShare = new File(URL);
        if (imageFileToShare.exists()) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg,text/plain");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name_lang)+" "+main.moreApps);
            Uri uri = Uri.fromFile(imageFileToShare);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
           startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_image)));
        } else {
            Toast.makeText(activity, getResources().getString(R.string.save_error), Toast.LENGTH_LONG).show();
        }
        // The share icon is restored 100 ms later, and the progress text is hidden whether or not
        // the file existed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Button sh=findViewById(R.id.click_share);
                sh.setBackground(getResources().getDrawable(R.drawable.bic_share));
            }
        },100);
        progressBar.hide();
        RelativeLayout panel = findViewById(R.id.panel_main);
        TextView share=panel.findViewById(R.id.click_share_progress);
        share.setVisibility(View.INVISIBLE);
    }
    public void edit(String URL) {
        // As in share, the slot is cleared first so the same edit can be started again.
        lastLoad[WallMain.LOAD_TO_EDIT]="";
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        File imageFileToEdit = new File(URL);
        if (imageFileToEdit.exists()) {
            Uri imageUri = Uri.fromFile(imageFileToEdit);
            // ACTION_ATTACH_DATA lets the user pick any app that accepts an image, with the same
            // URI given as the "output" extra and both read and write permission granted.
            Intent editIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            editIntent.setDataAndType(imageUri, "image/jpeg");
            editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            editIntent.putExtra("output", imageUri);
            startActivity(Intent.createChooser(editIntent, getResources().getString(R.string.edit_image)));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Button prog=findViewById(R.id.click_prog);
                    prog.setBackground(getResources().getDrawable(R.drawable.bic_ustaw_inne));
                }
            },100);
        } else {
            // On a missing file the edit icon is not restored here; only the progress text is
            // hidden.
            Toast.makeText(activity, getResources().getString(R.string.save_error), Toast.LENGTH_LONG).show();
        }
        progressBar.hide();
        RelativeLayout panel = findViewById(R.id.panel_main);
        TextView prog=panel.findViewById(R.id.click_prog_progress);
        prog.setVisibility(View.INVISIBLE);
    }
    /**
     * A null bitmap is ignored. While a home-screen worker is running the call re-posts itself
     * every second until it is free. The worker resizes the bitmap to main's width and height
     * before setBitmap, and its outcome reaches the UI only through wallpaperStatus.
     */
    public void setWallpaperApp(final Bitmap bmp) {
        if (bmp == null) {
            return;
        }


        if (isSetWallpaper>0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setWallpaperApp(bmp);
                }
            }, 1000);
            return;
        }
        // The counter and status are set on the main thread before the worker starts, so the first
        // poll cannot see a stale 2 or 0.
        isSetWallpaper++;
        wallpaperStatus=1;
        // setBitmap does blocking I/O, so it runs off the main thread. The result reaches the UI
        // only through wallpaperStatus, which checkSetWallpaper polls.
        new Thread(new Runnable() {
            public void run() {
                final WallpaperManager myWallpaperManager	= 	WallpaperManager.getInstance(activity);
                try {
                    Bitmap bmp2= NUtility.getResizedBitmap(bmp,main.getWidth(),main.getHeight());
                    myWallpaperManager.setBitmap(bmp2);
                    wallpaperStatus=2;
                    isSetWallpaper--;
                } catch (IOException e) {
                    wallpaperStatus=0;
                    isSetWallpaper--;
                }
            }
        }).start();
        checkSetWallpaper();
    }
    /**
     * Same flow as setWallpaperApp but for the lock screen. Below API 24 the lock-only setBitmap
     * overload does not exist, so the status goes straight to 0 and the error alert shows. Here
     * any exception, not only IOException, ends in status 0.
     */
    public void setLockWallpaper(final Bitmap bmp) {
        if (bmp == null) {
            return;
        }


        if (isSetLockWallpaper>0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setLockWallpaper(bmp);
                }
            }, 1000);
            return;
        }
        isSetLockWallpaper++;
        lockWallpaperStatus=1;
        new Thread(new Runnable() {
            public void run() {
                final WallpaperManager myWallpaperManager	= 	WallpaperManager.getInstance(activity);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Bitmap bmp2= NUtility.getResizedBitmap(bmp,main.getWidth(),main.getHeight());
                        // Lock screen wallpaper only
                        myWallpaperManager.setBitmap(bmp2, null, true, WallpaperManager.FLAG_LOCK);
                        lockWallpaperStatus=2;
                        isSetLockWallpaper--;
                    } else {
                        isSetLockWallpaper--;
                        lockWallpaperStatus = 0;
                    }
                } catch (Exception e) {
                    isSetLockWallpaper--;
                    lockWallpaperStatus=0;
                }
            }
        }).start();
        checkSetLockWallpaper();
    }
    /**
     * Polls wallpaperStatus one second after each call. A result of 2 or 0 shows the matching
     * alert, clears the wallpaper slot and hides the progress; a 1 polls again.
     */
    void checkSetWallpaper() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (wallpaperStatus == 2) {
                    animOk(findViewById(R.id.click_wall), getResources().getString(R.string.set_wallpaper_ok), getResources().getDrawable(R.drawable.bic_ustaw_tapete));
                    lastLoad[WallMain.LOAD_TO_SETWALLPAPER]="";
                    progressBar.hide();
                    RelativeLayout panel = findViewById(R.id.panel_main);
                    TextView wall=panel.findViewById(R.id.click_wall_progress);
                    wall.setVisibility(View.INVISIBLE);
                } else if (wallpaperStatus == 0) {
                    animError(findViewById(R.id.click_wall), getResources().getString(R.string.set_wallpaper_error), getResources().getDrawable(R.drawable.bic_ustaw_tapete));
                    lastLoad[WallMain.LOAD_TO_SETWALLPAPER]="";
                    progressBar.hide();
                    RelativeLayout panel = findViewById(R.id.panel_main);
                    TextView wall=panel.findViewById(R.id.click_wall_progress);
                    wall.setVisibility(View.INVISIBLE);
                } else {
                    checkSetWallpaper();
                }
            }
        }, 1000);
    }
    /**
     * The lock-screen version of checkSetWallpaper, reading lockWallpaperStatus and the lock slot.
     */
    void checkSetLockWallpaper() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (lockWallpaperStatus == 2) {
                    animOk(findViewById(R.id.click_block), getResources().getString(R.string.set_lockwallpaper_ok), getResources().getDrawable(R.drawable.bic_ustaw_blokade));
                    lastLoad[WallMain.LOAD_TO_SETLOCKWALLPAPER]="";
                    progressBar.hide();
                    RelativeLayout panel = findViewById(R.id.panel_main);
                    TextView lock=panel.findViewById(R.id.click_block_progress);
                    lock.setVisibility(View.INVISIBLE);
                } else if (lockWallpaperStatus == 0) {
                    animError(findViewById(R.id.click_block), getResources().getString(R.string.set_lockwallpaper_error), getResources().getDrawable(R.drawable.bic_ustaw_blokade));
                    lastLoad[WallMain.LOAD_TO_SETLOCKWALLPAPER]="";
                    progressBar.hide();
                    RelativeLayout panel = findViewById(R.id.panel_main);
                    TextView lock=panel.findViewById(R.id.click_block_progress);
                    lock.setVisibility(View.INVISIBLE);
                } else {
                    checkSetLockWallpaper();
                }
            }
        }, 1000);
    }
    /**
     * Closes the action menu before refreshing the counter, for callers that finish a jump.
     */
    public void setNumInfoAndClose() {
        closeMainMenu();
        setNumInfo( );
    }
    /**
     * Writes "position/total" using min so the shown index never passes the total. Example: curSel
     * 0 in a list of 20 shows "1/20". It also resets icons for a new item, clears setOk and all
     * five lastLoad slots, and counts the call towards the next list ad.
     */
    public void setNumInfo( ) {
        final TextView number_info = findViewById(R.id.num_info);
        if (main.getDataList()!=null)
            number_info.setText(Integer.toString(Math.min(main.getDataList().size(), gallery.getCurSel()+1))+"/"+Integer.toString(main.getDataList().size()));
        else
            number_info.setText("");
        Button lock=findViewById(R.id.click_block);
        Button wall=findViewById(R.id.click_wall);
        Button get=findViewById(R.id.click_get);

        // When the same item is shown again after a success, the success icons from animOk are
        // kept.
        if (lastGetNum!=gallery.getCurSel()) {
            get.setBackground(getResources().getDrawable(R.drawable.bic_pobierz));
            wall.setBackground(getResources().getDrawable(R.drawable.bic_ustaw_tapete));
            lock.setBackground(getResources().getDrawable(R.drawable.bic_ustaw_blokade));
        }
        checkFavor();
        setOk =false;
        // Clearing every slot lets any action be repeated on the newly shown item.
        for (int k=0; k<5; k++)
            lastLoad[k]="";
        scrollCounter++;
        // Example: with adsFullIlosc 4, the fourth call resets the counter and offers a list ad.
        if (scrollCounter>=main.adsFullIlosc) {
            scrollCounter=0;
            showAds(ADS_LIST);
        }
    }
    /**
     * Records the item index for setNumInfo, measures the alert text with unspecified size and
     * animates its left margin from 0 to minus that width less 5 dp, then back after
     * TIME_ALERT_SHOW. Only while setOk is true does the button show the success icon for 4
     * seconds before bkg returns.
     */
    void animOk(final Button btn, String info, final Drawable bkg) {
        lastGetNum=gallery.getCurSel();
        final TextView txt = findViewById(R.id.alert_ok);
        txt.setText(info);
        txt.measure(0, 0);
        final int width=txt.getMeasuredWidth()-NUtility.toDip(activity,5);
        NUtility.animLeftMargin(txt,0,-width);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NUtility.animLeftMargin(txt,-width,0);
            }
        },TIME_ALERT_SHOW);
        if (setOk) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn.setBackground(bkg);
                }
            }, 4000);
            btn.setBackground(getResources().getDrawable(R.drawable.bic_preloader_tapety_ustawiona));
        }
    }
    /**
     * Works like animOk with the error text and icon, but does not update lastGetNum, so
     * setNumInfo will still reset icons for this item.
     */
    void animError(final Button btn, String info, final Drawable bkg) {
        final TextView txt = findViewById(R.id.alert_error);
        txt.setText(info);
        txt.measure(0, 0);
        final int width=txt.getMeasuredWidth()-NUtility.toDip(activity,5);
        NUtility.animLeftMargin(txt,0,-width);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NUtility.animLeftMargin(txt,-width,0);
            }
        },TIME_ALERT_SHOW);
        if (setOk) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn.setBackground(bkg);
                }
            }, 4000);
            btn.setBackground(getResources().getDrawable(R.drawable.bic_preloader_blad));
        }
    }
    /**
     * Acts only when click_menu is hidden, which is the open state. It brings the arrows back to
     * their stored margins, folds the five action buttons to zero margin and fades out the
     * progress texts from their current alpha.
     */
    public void closeMainMenu() {
        RelativeLayout layout= findViewById(R.id.panel_main);
        NMenuButton.closeMenu();
        Button prog=findViewById(R.id.click_prog);
        Button get=findViewById(R.id.click_get);
        Button lock=findViewById(R.id.click_block);
        Button wall=findViewById(R.id.click_wall);
        Button share=findViewById(R.id.click_share);
        TextView profProg = findViewById(R.id.click_prog_progress);
        TextView getProg = findViewById(R.id.click_get_progress);
        TextView lockProg = findViewById(R.id.click_block_progress);
        TextView wallProg = findViewById(R.id.click_wall_progress);
        TextView shareProg = findViewById(R.id.click_share_progress);
        Button btn_right = findViewById(R.id.btn_right);
        Button btn_left = findViewById(R.id.btn_left);
        Button click = layout.findViewById(R.id.click_menu);
        if (click.getVisibility()!=View.VISIBLE) {
            click.setVisibility(View.VISIBLE);
            NUtility.animButtonOpacity(click, 0, 1);
            NUtility.animLeftMargin(btn_left,0, btn_margin_left);
            NUtility.animRightMargin(btn_right, 0, btn_margin_right);
            NUtility.animRightMargin(share, click_share_right,0);
            NUtility.animLeftMargin(get, click_get_left,0);
            NUtility.animBottomMargin(wall, click_wall_bottom, 0);
            NUtility.animBottomMargin(prog,click_prog_bottom,0);
            NUtility.animRightMargin(prog,click_prog_end,0);
            NUtility.animBottomMargin(lock, click_lock_bottom,0);
            NUtility.animLeftMargin(lock, click_lock_left,0);
            NUtility.animViewOpacity(profProg, profProg.getAlpha(),0);
            NUtility.animViewOpacity(getProg, getProg.getAlpha(),0);
            NUtility.animViewOpacity(lockProg, lockProg.getAlpha(),0);
            NUtility.animViewOpacity(wallProg, wallProg.getAlpha(),0);
            NUtility.animViewOpacity(shareProg, shareProg.getAlpha(),0);
        }
    }
    /**
     * The share image has a fixed name in the same folder as downloads, so each app share
     * overwrites the previous one. A new File object is returned, not null.
     */
    File getSharedFile() {
        File filepath2 = Environment.getExternalStorageDirectory();
        File dir2 = new File(filepath2.getPath() + File.separator + "Pictures" + File.separator + getResources().getString(R.string.app_name).replace(" ", "-"));
        dir2.mkdirs();
        String fileName = dir2.getPath()+File.separator+"share_app.jpg";
        return new File(fileName);
    }
    void shareApp() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // MY_PERMISSIONS_SHARE leads back to shareAppLoadImg whatever the user answers. Without the
        // permission that method shares text only.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			/* Ask the user for permission */
            ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WallMain.MY_PERMISSIONS_SHARE);
            // The result of the rationale check is not used.
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        shareAppLoadImg();
    }
    /**
     * Without storage permission it shares text only. With it, WallShareImg is started with
     * main.moreAppsImg; setImageShare then writes the bitmap it receives and shares it.
     */
    void shareAppLoadImg() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            doShareApp(null);
            return;
        }
        File shareFile = getSharedFile();
        if (shareFile!=null) {
            new WallShareImg(this, main.moreAppsImg);
        } else {
            doShareApp(null);
        }
    }
    /**
     * Writes the bitmap as JPEG at quality 85 over the shared file and shares it. A null bitmap or
     * any exception while writing leads to a text-only share.
     */
    public void setImageShare(Bitmap bitmap) {
        if (bitmap!=null) {
            File shareFile = getSharedFile();
            if (shareFile != null) {
                try {
                    FileOutputStream out = new FileOutputStream(shareFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();
                    doShareApp(shareFile);
                    return;
                } catch (Exception err) {
                }
            }
        }
        doShareApp(null);
    }
    /**
     * With an existing file the intent carries the image URI and text; otherwise it carries the
     * text alone as text/plain.
     */
    void doShareApp(File imageFileToShare)  {
        Intent shareIntent;
        shareIntent = new Intent(Intent.ACTION_SEND);
        if (imageFileToShare != null && imageFileToShare.exists()) {
            shareIntent.setType("image/jpeg,text/plain");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name_lang) + " " + main.moreApps);
            Uri uri = Uri.fromFile(imageFileToShare);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name_lang) + " " + main.moreApps);
        }
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_image)));
    }
    /**
     * Only when ads are enabled and an interstitial is loaded. The character at adsMainCounter in
     * the pattern must be "1", and more than adsFullOpcjaPrzerwaSekund seconds must have passed
     * since adsMainTime. Example: pattern "0101" offers an ad on the second and fourth ready
     * calls.
     */
    void showAds(int custom) {
        if (!adsEnable)
            return;
        if (mInterstitialAd.isLoaded()) {
            final RelativeLayout ads_loading = findViewById(R.id.ads_loading);
            int maxId = main.adsFullOpcjaPokaz.length();
            // Wraps the index before reading, so a counter past the end of the pattern starts over
            // at 0.
            if (adsMainCounter >= maxId)
                adsMainCounter = 0;
            final String tmpCh = main.adsFullOpcjaPokaz.substring(adsMainCounter, adsMainCounter + 1);
            if (tmpCh.equals("1")) {
                long actSec = new Date().getTime() - adsMainTime;
                // Ads are at least adsFullOpcjaPrzerwaSekund seconds apart, measured from
                // adsMainTime. That time is updated only on the delayed path below.
                if (actSec > main.adsFullOpcjaPrzerwaSekund * 1000) {
                    int delay=(custom==ADS_SET)?main.adsFullSetPreloadMs:main.adsFullListPreloadMs;
                    // A zero preload delay shows the ad at once with the loading overlay hidden.
                    if (delay==0) {
                        ads_loading.setVisibility(RelativeLayout.GONE);
                        mInterstitialAd.show();
                    } else {
                        adsMainTime = new Date().getTime();
                        ads_loading.setVisibility(RelativeLayout.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ads_loading.setVisibility(RelativeLayout.GONE);
                                mInterstitialAd.show();
                            }
                        }, delay);
                    }
                }
            }
            // The counter advances for each call with a loaded ad, whether or not one was shown.
            adsMainCounter++;
        }
    }

    void initInterface() {
        ////////////////////////////////////////////
        // Wait until the menu layout has been measured
        if (findViewById(R.id.ab_menu_0).getWidth()==0) {
            // Until the menu view has a width the whole setup is retried every 500 ms; nothing
            // below runs before then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initInterface();
                }
            }, 500);
            return;
        }
        ////////////////////////////////////////////
        int []icons=new int[]{R.drawable.round_50_5,R.drawable.bic_hot, R.drawable.bic_new, R.drawable.bic_my_like, R.drawable.bic_share_app};
        int []icons2=new int[]{R.drawable.round_50_5,R.drawable.bic_hot_w, R.drawable.bic_new_w, R.drawable.bic_my_like_w, R.drawable.bic_share_app_w};
        // NMenuButton.init runs before the five buttons are made; icons holds the normal image and
        // icons2 the second image for each index.
        NMenuButton.init();
        for (int k=0; k<5;k++) {
            final NMenuButton button=new NMenuButton(activity,k,icons[k],icons2[k]);
            switch (k) {
                case BTN_LIST:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NMenuButton.click(BTN_LIST);
                        }
                    });
                    break;
                case BTN_TOP:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTopList();
                            NMenuButton.closeMenu();
                        }
                    });
                    break;
                case BTN_NEW:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadNewList();
                            NMenuButton.closeMenu();
                        }
                    });
                    break;
                case BTN_FAV:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFavList();
                            NMenuButton.closeMenu();
                        }
                    });
                    break;
                case BTN_SHARE:
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NMenuButton.closeMenu();
                            shareApp();
                        }
                    });
                    break;
            }
        }
        // The favourites button starts hidden when no favourites were restored.
        NMenuButton.setHide(BTN_FAV, favor.size()==0);

        final Button btn_prog=findViewById(R.id.click_prog);
        final Button btn_get=findViewById(R.id.click_get);
        final Button btn_block=findViewById(R.id.click_block);
        final Button btn_wall=findViewById(R.id.click_wall);
        final Button click_share=findViewById(R.id.click_share);
        final Button btn_show=findViewById(R.id.show);

        final Button btn_left=findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationScale(btn_left);
                NMenuButton.closeMenu();
                if (gallery.getCurSel()>0) {
                    // Example: with a cell width of 1080 and curSel 3, the gallery scrolls to
                    // 2160, the start of item 2.
                    gallery.scrollTo(main.getWidth() * (gallery.getCurSel() - 1));
                    adsMainCounter = 0;
                    setNumInfo();
                }
            }
        });
        final Button btn_right=findViewById(R.id.btn_right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationScale(btn_right);
                NMenuButton.closeMenu();
                // The right arrow stops at the last item; a null list blocks it.
                if (main.getDataList()!=null && gallery.getCurSel()<main.getDataList().size()-1) {
                    gallery.scrollTo(main.getWidth()*(gallery.getCurSel()+1));
                    adsMainCounter=0;
                    setNumInfo();
                }
            }
        });

        // Margins are captured and zeroed only while btn_margin_left is still 0, so a repeated
        // setup does not store the zeroed values.
        if (btn_margin_left ==0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btn_left.getLayoutParams();
            btn_margin_left = lp.getMarginStart();
            lp = (ViewGroup.MarginLayoutParams) btn_right.getLayoutParams();
            btn_margin_right = lp.getMarginEnd();

            ViewGroup.MarginLayoutParams tmp;
            ////////////////////////////////
            ////////////////////////////////
            tmp=(ViewGroup.MarginLayoutParams)click_share.getLayoutParams();
            click_share_right =tmp.getMarginEnd();
            // Zeroing the margin stacks each action button under the menu button; the click_menu
            // handler animates it back out to the stored value.
            tmp.setMarginEnd(0);
            click_share.setLayoutParams(tmp);
            click_share.requestLayout();
            click_share.setVisibility(View.VISIBLE);
            ////////////////////////////////
            tmp=(ViewGroup.MarginLayoutParams)btn_get.getLayoutParams();
            click_get_left =tmp.getMarginStart();
            tmp.setMarginStart(0);
            btn_get.setLayoutParams(tmp);
            btn_get.requestLayout();
            btn_get.setVisibility(View.VISIBLE);
            ////////////////////////////////
            tmp=(ViewGroup.MarginLayoutParams)btn_wall.getLayoutParams();
            click_wall_bottom =tmp.bottomMargin;
            tmp.bottomMargin=0;
            btn_wall.setLayoutParams(tmp);
            btn_wall.requestLayout();
            btn_wall.setVisibility(View.VISIBLE);
            ////////////////////////////////
            tmp=(ViewGroup.MarginLayoutParams)btn_prog.getLayoutParams();
            click_prog_bottom =tmp.bottomMargin;
            click_prog_end =tmp.getMarginEnd();
            tmp.setMarginEnd(0);
            tmp.bottomMargin=0;
            btn_prog.setLayoutParams(tmp);
            btn_prog.requestLayout();
            btn_prog.setVisibility(View.VISIBLE);
            ////////////////////////////////
            tmp=(ViewGroup.MarginLayoutParams)btn_block.getLayoutParams();
            click_lock_bottom =tmp.bottomMargin;
            click_lock_left =tmp.getMarginStart();
            tmp.setMarginStart(0);
            tmp.bottomMargin=0;
            btn_block.setLayoutParams(tmp);
            btn_block.requestLayout();
            btn_block.setVisibility(View.VISIBLE);
        }


        //////////////////////////////
        TextView all=menuRate.findViewById(R.id.drawer_rate_all);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                setInterfaceStage(INTERFACE_STAGE_LIST);
            }
        });
        Button close=menuRate.findViewById(R.id.drawer_rate_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                setInterfaceStage(INTERFACE_STAGE_LIST);
            }
        });
        Button cancel=menuRate.findViewById(R.id.drawer_rate_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                setInterfaceStage(INTERFACE_STAGE_LIST);
            }
        });
        // Quit saves first, finishes the activity, then ends the process 500 ms later.
        Button quit=menuRate.findViewById(R.id.drawer_rate_quit);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                saveData();
                finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                },500);
            }
        });
        ImageView rateView= menuRate.findViewById(R.id.drawer_rate_view);
        // The store address uses the package name and the default language, and is also shown in
        // showServerInfo.
        rate="https://play.google.com/store/apps/details?id="+getPackageName()+"&gl="+Locale.getDefault().getLanguage();
        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rate));
                startActivity(intent);
            }
        });
        /////////////////////////////
        TextView allrecom=menuRecom.findViewById(R.id.drawer_recom_all);
        allrecom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                setInterfaceStage(INTERFACE_STAGE_LIST);
            }
        });
        Button closerecom=menuRecom.findViewById(R.id.drawer_recom_close);
        closerecom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                setInterfaceStage(INTERFACE_STAGE_LIST);
            }
        });
        Button cancelrecom=menuRecom.findViewById(R.id.drawer_recom_cancel);
        cancelrecom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                setInterfaceStage(INTERFACE_STAGE_LIST);
            }
        });

        // Same as the rate panel's quit, without closing the menu.
        Button quitrecom=menuRecom.findViewById(R.id.drawer_recom_quit);
        quitrecom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
                finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                },500);
            }
        });
        ImageView i1= menuRecom.findViewById(R.id.drawer_recom_i1);
        i1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                if (recomm1!=null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(recomm1));
                    startActivity(intent);
                }
            }
        });
        ImageView i2= menuRecom.findViewById(R.id.drawer_recom_i2);
        i2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                if (recomm2!=null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(recomm2));
                    startActivity(intent);
                }
            }
        });
////////////////////////////////
        btn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                // Opens the image picker on external storage with request code 1.
                Intent imagePicker= new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(imagePicker, 1);
            }
        });

        /////////////////////////////////////////////////////////


        (menuMain.findViewById(R.id.click_menu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                NMenuButton.closeMenu();
                // The menu opens only online with at least one item. The arrows slide in, the menu
                // button fades and is hidden after 250 ms, and the five action buttons move out to
                // their stored margins.
                if (!offline && main.getDataList()!=null && main.getDataList().size()>0) {
                    NUtility.animButtonOpacity((Button)view, 1,0);
                    NUtility.animLeftMargin(btn_left, btn_margin_left,0);
                    NUtility.animRightMargin(btn_right, btn_margin_right,0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.INVISIBLE);
                        }
                    },250);
                    NUtility.animRightMargin(click_share,0, click_share_right);
                    NUtility.animLeftMargin(btn_get, 0,click_get_left);
                    NUtility.animBottomMargin(btn_wall, 0,click_wall_bottom);
                    NUtility.animBottomMargin(btn_prog, 0,click_prog_bottom);
                    NUtility.animRightMargin(btn_prog, 0,click_prog_end);
                    NUtility.animBottomMargin(btn_block, 0,click_lock_bottom);
                    NUtility.animLeftMargin(btn_block, 0,click_lock_left);
                }
            }
        });
        (menuMain.findViewById(R.id.click_close_menu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMainMenu();
            }
        });
        click_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                animationScale(click_share);
                int position=gallery.getCurSel();
                // The bounds check keeps taps on an empty or shortened list from reaching
                // setImage; every action button below repeats it.
                if (position>-1 && position<main.getDataList().size()) {
                    WallBitmapItem item = (WallBitmapItem) gallery.getItemAtPosition(position);
                    setImage(item, WallMain.LOAD_TO_SHARE);
                }
            }
        });
        btn_prog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                animationScale(btn_prog);
                int position=gallery.getCurSel();
                if (position>-1 && position<main.getDataList().size()) {
                    WallBitmapItem item = (WallBitmapItem) gallery.getItemAtPosition(position);
                    setImage(item, WallMain.LOAD_TO_EDIT);
                }
            }
        });
        btn_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                animationScale(btn_wall);
                int position=gallery.getCurSel();
                if (position>-1 && position<main.getDataList().size()) {
                    WallBitmapItem item = (WallBitmapItem) gallery.getItemAtPosition(position);
                    setImage(item, WallMain.LOAD_TO_SETWALLPAPER);
                }
            }
        });
        btn_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                animationScale(btn_block);
                int position=gallery.getCurSel();
                if (position>-1 && position<main.getDataList().size()) {
                    WallBitmapItem item = (WallBitmapItem) gallery.getItemAtPosition(position);
                    setImage(item, WallMain.LOAD_TO_SETLOCKWALLPAPER);
                }
            }
        });

        btn_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                animationScale(btn_get);
                int position=gallery.getCurSel();
                if (position>-1 && position<main.getDataList().size()) {
                    WallBitmapItem item = (WallBitmapItem) gallery.getItemAtPosition(position);
                    setImage(item, WallMain.LOAD_TO_DOWNLOAD);
                }
            }
        });
        final TextView num_info=findViewById(R.id.num_info);
        num_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NMenuButton.closeMenu();
                // WallGetNum gets the list size so the user can enter an item number.
                new WallGetNum(activity, getResources().getString(R.string.wall_number), main.getDataList().size());
            }
        });
        // Reapplies the current selection so the menu buttons show it after being rebuilt.
        NMenuButton.setSelected(NMenuButton.getSelected());
    }

    /////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // From the list, back opens the rate stage; a second back from there leaves the activity.
        switch (interfaceStage) {
            case INTERFACE_STAGE_LIST:
                setInterfaceStage(INTERFACE_STAGE_RATE);
                break;
            case INTERFACE_STAGE_RATE:
                if (rateCount==0)
                    super.onBackPressed();
                else
                    super.onBackPressed();
                break;
            default :
                super.onBackPressed();
                break;
        }
    }
    /**
     * No extra work on resume; the state saved by saveData is read only in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * clear() removes all keys first, so favorItem entries beyond the new count do not survive.
     * commit() writes synchronously, which matters on the quit path where the process ends shortly
     * after.
     */
    void saveData() {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.putInt("enterCount", enterCount);
        editor.putInt("rateCount", rateCount);
        editor.putInt("favorNum", favor.size());
        for (int k=0; k<favor.size(); k++)
            editor.putString("favorItem"+k,favor.get(k));
        editor.commit();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Saving on every stop keeps favourites and counters even if the process is later killed.
        saveData();
    }

    /**
     * The rate panel appears only while rateCount is 0 and then rateCount becomes 1; later calls
     * show the recommendation panel instead. The main panel is not hidden in this stage.
     */
    public void setInterfaceStage(int stage) {
        this.interfaceStage=stage;
        switch (this.interfaceStage) {
            case	INTERFACE_STAGE_RATE:
                if (rateCount==0) {
                    menuRate.setVisibility(View.VISIBLE);
                    rateCount=1;
                } else {
                    menuRecom.setVisibility(View.VISIBLE);
                }
                break;
            case	INTERFACE_STAGE_LIST:
                menuMain.setVisibility(View.VISIBLE);
                menuRate.setVisibility(View.INVISIBLE);
                menuRecom.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void onSetName(String name) {
        // The entered text is parsed as an integer and clamped to 1 to the list size. Example: 0
        // becomes 1 and 999 in a list of 40 becomes 40.
        final int num=Math.max(1, Math.min(main.getDataList().size(),Integer.parseInt(name)));
        final WallImageListAdapter adapter= (WallImageListAdapter) gallery.getAdapter();
        // curSel is zero-based and num one-based. A small gap is scrolled directly; a larger one
        // jumps first so only the last two cells animate.
        if (Math.abs(gallery.getCurSel()-num)<3) {
            gallery.scrollTo(main.getWidth()*(num-1));
            adsMainCounter=0;
            closeMainMenu();
            setNumInfo( );
            return;
        } else if (num>2) {
            adapter.setEnabled(false);
            gallery.goTo(main.getWidth()*(num-3));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WallImageListAdapter adapter2= (WallImageListAdapter) gallery.getAdapter();
                    adapter2.setEnabled(true);
                    adapter2.notifyDataSetChanged();
                    gallery.scrollTo(main.getWidth()*(num-1));
                    adsMainCounter=0;
                    closeMainMenu();
                    setNumInfo( );
                }
            },20);
        } else {
            // For targets 1 and 2 the jump lands just after the target and scrolls back. Example:
            // num 2 with width 1080 jumps to 3240, then scrolls to 1080.
            adapter.setEnabled(false);
            gallery.goTo(main.getWidth()*(num+1));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WallImageListAdapter adapter2= (WallImageListAdapter) gallery.getAdapter();
                    adapter2.setEnabled(true);
                    adapter2.notifyDataSetChanged();
                    gallery.scrollTo(main.getWidth()*(num-1));
                    adsMainCounter=0;
                    closeMainMenu();
                    setNumInfo( );
                }
            },20);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Ads are re-enabled on any permission result, whatever the request code.
        adsEnable=true;
        switch (requestCode) {
            // MY_PERMISSIONS_APP reloads the image that was waiting for storage permission. An
            // empty result array means the request was cancelled.
            case WallMain.MY_PERMISSIONS_APP: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0   && grantResults[0] 	==	PackageManager.PERMISSION_GRANTED) {
                    main.setImage(WallMain.lastFileToLoad, WallMain.lastLoadPurpose);
                }
            }
            return;
           // MY_PERMISSIONS_SHARE continues the app share whatever the outcome.
           case WallMain.MY_PERMISSIONS_SHARE: {
                // The share continues whatever the answer; shareAppLoadImg checks the permission
                // again itself.
                shareAppLoadImg();
            }
            return;

        }
    }
}
