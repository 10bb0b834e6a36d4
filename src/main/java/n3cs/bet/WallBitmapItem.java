/*
 * Holds one wallpaper entry: its identifier string, its bitmap (plain or inside a parcel) and the
 * server chosen to serve it. getUrl turns the identifier into an address: ids starting with "img"
 * become ".jpg" paths, and any other id is put into a server's address template for the requested
 * kind. getBitmap prefers the parcel to the plain bitmap; setBitmap clears the parcel and
 * delContents drops both.
 */
package n3cs.bet;

import android.graphics.Bitmap;

import n3cs.util.NParcel;

public class WallBitmapItem
{
    public int position;
    Bitmap bitmap=null;
    NParcel<Bitmap> parcel=null;
    boolean inProgress=false;
    /**
     * Stays -1 until getUrl chooses a server.
     */
    private int selServer=-1;
    boolean offline=false;
    private String url;

    public WallBitmapItem(String url)
    {
        this.url=url;
    }

    public String getUrl(WallMain mainApp,int type, int position)
    {
        this.position=position;
        String addr;
        // Example: "img/12" becomes "img/12.jpg"; a bare "img" fails the length test and goes
        // through the server templates.
        if (url.length()>3 && url.substring(0,3).equals("img"))
        {
            addr=url + ".jpg";
        }
        else
        {
            if (mainApp.getSelServer()>-1)
            {
                // Any type but wall, share and download takes the list template.
                if (type == WallMain.ADR_WALL) addr=mainApp.getWallAddress(mainApp.getSelServer());
                else if (type == WallMain.ADR_SHARE) addr=mainApp.getShareAddress(mainApp.getSelServer());
                else if (type == WallMain.ADR_DOWNLOAD) addr=mainApp.getDownloadAddress(mainApp.getSelServer());
                else addr=mainApp.getListAddress(mainApp.getSelServer());
                // Records the globally selected server, so getSelServer reports it.
                selServer=mainApp.getSelServer();
            }
            else
            {
                // pick the first server from this position on that is not disabled
                selServer=this.position;
                // Starts at this item's position and wraps modulo the server count, skipping
                // servers whose transfer is -2; with 3 servers, position 4 and server 1 disabled,
                // 4%3=1 is skipped and server 2 is used. The loop ends only if at least one server
                // is not -2.
                while (true)
                {
                    selServer = selServer % mainApp.getServersCount();
                    if (mainApp.getServersArray().get(selServer).transfer != -2) break;
                    selServer++;
                }
                if (type == WallMain.ADR_WALL) addr=mainApp.getWallAddress(selServer);
                else if (type == WallMain.ADR_SHARE) addr=mainApp.getShareAddress(selServer);
                else if (type == WallMain.ADR_DOWNLOAD) addr=mainApp.getDownloadAddress(selServer);
                else addr=mainApp.getListAddress(selServer);
            }
            // Example: the template "a/[ID]/b" with id "57" gives "a/57/b".
            addr=addr.replace("[ID]", url);
        }

        return addr;
    }

    public int getSelServer()
    {
        return selServer;
    }

    public String getData()
    {
        return url;
    }

    void delBitmap()
    {
        bitmap=null;
    }

    public void delContents()
    {
        bitmap=null;
        parcel=null;
    }

    public Bitmap getBitmap()
    {
        // The parcel wins when both are set; setBitmap clears it so a new plain bitmap is
        // returned.
        if(parcel!=null)
        {
            return parcel.get();
        }
        if(bitmap!=null) {
            return bitmap;
        }
        return null;
    }

    void setBitmap(Bitmap bitmap)
    {
        this.bitmap=bitmap;
        parcel=null;
    }
}
