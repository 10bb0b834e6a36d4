/*
 * Tests NJSONReader's static getters on missing, out-of-range, null and mistyped values, and its
 * Load from the network and from assets with the array picked by a path key.
 */
package n3cs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import n3cs.WallTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NJSONReaderTest extends WallTestBase {
    @Test
    public void gettersGiveMinusOneOrNullForMissingValuesAndOtherTypes() throws Exception {
        // Index 0 is an int, 1 a string and 2 an object, so each getter meets both a matching and
        // a wrong type.
        JSONArray array = new JSONArray("[7, \"x\", {\"adres\": \"a\", \"n\": 3}]");
        assertEquals(7, NJSONReader.getInt(array, 0));
        // A string, an index past the end and a null array all give -1.
        assertEquals(-1, NJSONReader.getInt(array, 1));
        assertEquals(-1, NJSONReader.getInt(array, 9));
        assertEquals(-1, NJSONReader.getInt(null, 0));
        assertNull(NJSONReader.getObject(array, 0));
        assertNull(NJSONReader.getObject(null, 0));
        JSONObject item = NJSONReader.getObject(array, 2);
        assertEquals("a", NJSONReader.getString(item, "adres"));
        // A number under a key gives null rather than its text.
        assertNull(NJSONReader.getString(item, "n"));
        assertNull(NJSONReader.getString(item, "img"));
        assertNull(NJSONReader.getString(null, "adres"));
    }

    private List<JSONArray> load(String url, String path) {
        List<JSONArray> got = new ArrayList<>();
        NOnJSONLoadData ev = new NOnJSONLoadData() {
            @Override
            public void onLoadData(String str) {
                // The callback reads jReader, so it must be assigned before Load runs.
                got.add(jReader.getArray(str));
            }
        };
        ev.jReader = new NJSONReader(ev);
        ev.jReader.Load(url, path, RuntimeEnvironment.getApplication());
        return got;
    }

    @Test
    public void loadReadsTheArrayUnderItsPathFromTheNetworkOrTheAssets() {
        List<JSONArray> apps = load("http://127.0.0.1:8801/recommended", "data");
        List<JSONArray> bundled = load("img.json", "img_item");
        List<JSONArray> missing = load("http://127.0.0.1:8801/nothing", "data");
        // recommended's data holds two entries and img.json's img_item three.
        waitFor("both loads", () -> apps.size() == 1 && bundled.size() == 1);
        assertEquals(2, apps.get(0).length());
        assertEquals(3, bundled.get(0).length());
        // 500 ms more looper time lets a late callback arrive; the 404 load must still have
        // produced none.
        idle(500);
        assertEquals(0, missing.size());
    }
}
