/*
 * Drives the list menu and the favourites of Wall under Robolectric, using WallTestBase's
 * startWall, click, idle and waitFor helpers against the catalogue at CONFIG. The expected
 * wallpaper ids come from the config JSON's new_ListaId and top_ListaId arrays and are compared,
 * as strings, with the data of the gallery's selected item. Favourite state is read from the
 * heart's background resource and the visibility of ab_menu_3, and is checked again in a freshly
 * built Wall.
 */
package n3cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import n3cs.bet.WallBitmapItem;
import n3cs.util.NMenuButton;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WallListsTest extends WallTestBase {
    /**
     * The cast assumes every gallery item is a WallBitmapItem; the id is taken at the current
     * selection, not at position 0.
     */
    private String shownId() {
        return ((WallBitmapItem) gallery().getItemAtPosition(gallery().getCurSel())).getData();
    }

    private int heartIcon() {
        // Robolectric records the resource a drawable was created from, so the heart's state
        // (bic_heart_1 or bic_heart_2) is compared by resource id rather than by pixels.
        return shadowOf(wall.findViewById(R.id.heart).getBackground()).getCreatedFromResId();
    }

    @Test
    public void menuOpensAndShowsTopAndNewLists() throws Exception {
        JSONArray top = config().getJSONArray("top_ListaId");
        startWall();
        View topButton = wall.findViewById(R.id.ab_menu_1);
        // ab_menu_0 opens the menu; after 500 ms of looper time the top entry has a positive
        // translationY, so it sits moved down.
        click(R.id.ab_menu_0);
        idle(500);
        assertTrue(topButton.getTranslationY() > 0);

        topButton.performClick();
        idle(500);
        // Choosing an entry brings it back to a translation of 0; 0.01 allows for float rounding.
        assertEquals(0f, topButton.getTranslationY(), 0.01);
        assertEquals(Wall.BTN_TOP, NMenuButton.getSelected());
        // The counter "1/N", with N the top list's length, proves the switch, and cellShown(0)
        // waits for the first image, which loads in real time.
        waitFor("the top list", () -> counter().equals("1/" + top.length()) && cellShown(0));
        assertEquals(Integer.toString(top.getInt(0)), shownId());

        click(R.id.ab_menu_2);
        assertEquals(Wall.BTN_NEW, NMenuButton.getSelected());
        // No waitFor here: the new list's first id is expected right after the 50 ms idle of
        // click.
        assertEquals(Integer.toString(config().getJSONArray("new_ListaId").getInt(0)), shownId());

        // A click on a list entry through NMenuButton itself leaves the toggle working.
        NMenuButton.click(Wall.BTN_TOP);
        click(R.id.ab_menu_0);
        idle(500);
        assertTrue(topButton.getTranslationY() > 0);
    }

    @Test
    public void favouritesAreKeptAcrossARestart() {
        startWall();
        View favButton = wall.findViewById(R.id.ab_menu_3);
        assertEquals(View.INVISIBLE, favButton.getVisibility());
        assertEquals(R.drawable.bic_heart_1, heartIcon());

        // Moving to the second wallpaper first means the restored favourite cannot be mistaken for
        // the start position.
        click(R.id.btn_right);
        String second = shownId();
        click(R.id.heart);
        assertEquals(R.drawable.bic_heart_2, heartIcon());
        assertEquals(View.VISIBLE, favButton.getVisibility());

        // The favourite must survive the old activity's destruction into a new Wall instance built
        // by setup.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Wall.class).setup();
        wall = controller.get();
        // Repeats startWall's two waits, since the controller is rebuilt by hand here.
        waitFor("the interface", () -> wall.btn_margin_left > 0 && cellShown(0));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.ab_menu_3).getVisibility());

        click(R.id.ab_menu_3);
        assertEquals(Wall.BTN_FAV, NMenuButton.getSelected());
        // "1/1": the Favourites list holds exactly the one saved wallpaper.
        assertEquals("1/1", counter());
        assertEquals(second, shownId());
        assertEquals(R.drawable.bic_heart_2, heartIcon());

        // The heart takes it out again, and the Favourites entry hides.
        click(R.id.heart);
        assertEquals(R.drawable.bic_heart_1, heartIcon());
        assertEquals(View.INVISIBLE, wall.findViewById(R.id.ab_menu_3).getVisibility());
    }

    @Test
    public void theHeartOnAnEmptyListChangesNothing() {
        startWall();
        // A favourite that the catalogue no longer has: its image fails, and the reload of the
        // selected favourites leaves the list empty.
        wall.favor.add("999999");
        click(R.id.ab_menu_3);
        waitFor("the emptied list", () -> gallery().getAdapter().getCount() == 0);
        click(R.id.heart);
        // With nothing shown, the heart neither adds nor removes: the unknown id stays the only
        // favourite.
        assertEquals(1, wall.favor.size());
    }
}
