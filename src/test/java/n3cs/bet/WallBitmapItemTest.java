package n3cs.bet;

import static org.junit.Assert.assertEquals;

import n3cs.WallTestBase;

import org.junit.Test;

public class WallBitmapItemTest extends WallTestBase {
    @Test
    public void probesGoToTheServerPickedFromThePosition() {
        startWall();
        waitFor("two servers", () -> wall.serversArray.size() == 2);
        wall.selServer = -1;
        WallMain main = new WallMain(wall);
        WallBitmapItem item = new WallBitmapItem("5");
        assertEquals("http://127.0.0.1:8802/list/5.jpg", item.getUrl(main, 0, 1));
        assertEquals(1, item.getSelServer());
        assertEquals("http://127.0.0.1:8801/share/5.jpg", item.getUrl(main, 2, 2));

        // A server given up on (-2) is passed over.
        wall.serversArray.get(1).transfer = -2;
        assertEquals("http://127.0.0.1:8801/wall/5.jpg", item.getUrl(main, 1, 1));

        // Once a server is chosen every item goes there; a bundled item stays an asset.
        wall.selServer = 1;
        assertEquals("http://127.0.0.1:8802/get/5.jpg", item.getUrl(main, 3, 0));
        assertEquals("img/2.jpg", new WallBitmapItem("img/2").getUrl(main, 0, 0));
    }
}
