package n3cs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import n3cs.util.NHorizontalListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the catalogue stub once, creates FirebaseInitProvider as Android would from the manifest,
 * and starts Wall as a user's launch does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WallTestBase {
    protected static final String CONFIG = "http://127.0.0.1:8801/config.json";
    private static Process stub;
    protected ActivityController<Wall> controller;
    protected Wall wall;

    @BeforeClass
    public static void startStub() throws Exception {
        if (read(CONFIG) != null)
            return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        stub = new ProcessBuilder(java, "stubs/CatalogueServer.java").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (read(CONFIG) == null) {
            if (System.currentTimeMillis() > end)
                fail("the catalogue stub did not start");
            Thread.sleep(200);
        }
    }

    /**
     * Stops the stub that startStub started, so that every load fails until it starts again.
     */
    static void stopStub() throws Exception {
        if (stub == null)
            fail("this test stops the catalogue stub: stop the one started by hand first");
        stub.destroy();
        stub.waitFor();
        stub = null;
    }

    static String read(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject config() throws Exception {
        return new JSONObject(read(CONFIG));
    }

    @Before
    public void setUpHost() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "n3cs.wall.firebaseinitprovider");
        // Wall keeps its launch and rate counters in statics, which outlive one test here.
        for (String name : new String[]{"enterCount", "rateCount"}) {
            Field f = Wall.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(null, 0);
        }
    }

    @After
    public void tearDownHost() {
        // Lets the menu's animations end, so that NMenuButton takes clicks in the next test; not
        // after a quit button, whose System.exit waits on the looper.
        if (wall == null || !wall.isFinishing())
            idle(1000);
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Starts Wall and waits for its first wallpaper.
     */
    protected Wall startWall() {
        controller = Robolectric.buildActivity(Wall.class).setup();
        wall = controller.get();
        waitFor("the first wallpaper", () -> cellShown(0));
        // initInterface waits for the menu's layout, then saves the arrows' margins.
        waitFor("the interface", () -> wall.btn_margin_left > 0);
        return wall;
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper, 100 ms of its time at once, until cond holds; background loads run in
     * real time meanwhile.
     */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected NHorizontalListView gallery() {
        return wall.findViewById(R.id.list_view);
    }

    protected String counter() {
        return ((TextView) wall.findViewById(R.id.num_info)).getText().toString();
    }

    /**
     * True when the gallery's cell for item pos shows a loaded image.
     */
    protected boolean cellShown(int pos) {
        NHorizontalListView g = gallery();
        for (int i = 0; i < g.getChildCount(); i++) {
            View cell = g.getChildAt(i);
            if (cell.getLeft() == pos * wall.getResources().getDisplayMetrics().widthPixels) {
                ImageView image = cell.findViewById(R.id.lv_image);
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
            }
        }
        return false;
    }

    protected void click(int id) {
        wall.findViewById(id).performClick();
        idle(50);
    }
}
