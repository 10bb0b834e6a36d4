/*
 * Checks that NUrlSave.save reports through onSave, true for a URL that answers and false for a
 * 404.
 */
package ncs.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import n3cs.WallTestBase;

import org.junit.Test;

public class NUrlSaveTest extends WallTestBase {
    @Test
    public void onSaveTellsWhetherTheUrlAnswered() {
        List<String> got = new ArrayList<>();
        for (String url : new String[]{CONFIG, "http://127.0.0.1:8801/nothing"}) {
            new NUrlSave() {
                @Override
                public void onSave(boolean status) {
                    got.add(url + " " + status);
                }
            }.save(url);
        }
        // Both saves run at once and may answer in either order, so the test checks with contains,
        // not by position.
        waitFor("both answers", () -> got.size() == 2);
        assertEquals(true, got.contains(CONFIG + " true"));
        assertEquals(true, got.contains("http://127.0.0.1:8801/nothing false"));
    }
}
