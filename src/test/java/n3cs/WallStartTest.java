/*
 * Launches Wall and checks it opens on the new list: counter "1/" plus its length, the first
 * gallery item equal to new_ListaId's first id, and BTN_NEW selected.
 */
package n3cs;

import static org.junit.Assert.assertEquals;

import n3cs.util.NMenuButton;

import org.json.JSONArray;
import org.junit.Test;

public class WallStartTest extends WallTestBase {
    @Test
    public void startShowsTheFirstWallpaperOfTheNewList() throws Exception {
        JSONArray news = config().getJSONArray("new_ListaId");
        startWall();
        assertEquals("1/" + news.length(), counter());
        assertEquals(Integer.toString(news.getInt(0)), ((n3cs.bet.WallBitmapItem) gallery().getItemAtPosition(0)).getData());
        assertEquals(Wall.BTN_NEW, NMenuButton.getSelected());
        System.out.println("Wall shows wallpaper " + news.getInt(0) + ", counter " + counter());
    }
}
