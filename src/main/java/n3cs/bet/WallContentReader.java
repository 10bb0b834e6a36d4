/*
 * Loads the wallpaper catalogue in the background and hands it to WallMain. The constructor starts
 * one AsyncTask at once: a URL beginning "http" is read over the network with the given connect
 * timeout, anything else is opened as an app asset, and the text is parsed as JSON. While WallMain
 * has no servers, the worker step copies ad settings and server templates into WallMain and builds
 * "new" and "top" item lists. Back on the main thread, onLoad passes the lists to setData, or for
 * the "img.json" asset builds items from "img_item". Any other load without a "top_ListaId" array
 * sends WallMain offline.
 */
package n3cs.bet;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import n3cs.util.NJSONReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WallContentReader
{
    /**
     * Set by cancel; it is checked only before the new/top lists are handed over, so the other
     * setData paths still run.
     */
    private boolean isCancel=false;
    private WallMain wall;

    WallContentReader(WallMain wall, String url, String typeList, int timeout)
    {
        WallContentReaderData data;

        this.wall=wall;
        data=new WallContentReaderData(this, this.wall, url, typeList, timeout);

        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        new GetJSONFromURL().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,data);
    }

    void cancel()
    {
        isCancel=true;
    }

    /**
     * Returns null, instead of throwing, when the key is missing or not an array.
     */
    private JSONArray getArray(JSONObject jObject, String key)
    {
        JSONArray data=null;
        try
        {
            data = jObject.getJSONArray(key);
        }
        catch (JSONException e)
        {
            return null;
        }
        return data;
    }

    /**
     * Three cases: servers parsed and a list present gives both lists to WallMain, but only if
     * both are non-empty; servers parsed with no list re-sends WallMain's current list with no top
     * list; no servers parsed, as when WallMain already had them, builds items from "img_item".
     */
    private void onLoad(WallContentReaderData data)
    {
        ArrayList<WallBitmapItem> imgList;

        if(data.servers!=null)
        {
            if(data.list!=null)
            {
                if(data.imgListNew.size()>0 && data.imgListTop.size()>0)
                {
                    if(!isCancel) wall.setData(data.imgListNew, data.imgListTop);
                }
            }
            else
            {
                if(wall.getDataList()!=null)
                {
                    imgList=wall.getDataList();
                    wall.setData(imgList, null);
                }
            }
        }
        else
            {
                JSONArray list=getArray(data.jObject, "img_item");
                if(list!=null)
                {
                    imgList=new ArrayList<>(500);
                    for(int i=0;i<list.length();i++)
                    {
                        int li = NJSONReader.getInt(list, i);
                        // Example: 42 becomes "img/42", which getUrl turns into "img/42.jpg".
                        // Unlike the new/top lists, no value is skipped here.
                        imgList.add(new WallBitmapItem("img/"+li));
                    }
                    if(imgList.size()>0) wall.setData(imgList, null);
                }
            }
    }

    /**
     * Static, so it reaches the reader and WallMain only through the data object; doInBackground
     * runs on a worker thread and onPostExecute on the main thread.
     */
    private static class GetJSONFromURL extends AsyncTask<WallContentReaderData, Void, WallContentReaderData>
    {
        @Override
        protected WallContentReaderData doInBackground(WallContentReaderData... postData)
        {
            // Cleared so a failed read below leaves no text, and the JSON step is skipped.
            postData[0].data = null;
            InputStream inputStream=null;
            try
            {
                // Needs a url of at least four characters for this prefix test.
                if(postData[0].url.substring(0,4).equals("http"))
                {
                    URL url = new URL(postData[0].url);
                    URLConnection conn;
                    conn = url.openConnection();
                    if(conn!=null)
                    {
                        // The timeout is in milliseconds and applies to connecting only.
                        conn.setConnectTimeout(postData[0].timeout);
                        inputStream = conn.getInputStream();

                        // readLine drops line breaks, so the lines are joined with no separator;
                        // JSON needs no breaks between tokens.
                        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 1024 * 5);
                        String inputLine;
                        StringBuilder buffer = new StringBuilder();
                        while ((inputLine = in.readLine()) != null)
                        {
                            buffer.append(inputLine);
                        }

                        postData[0].data = buffer.toString();
                    }
                }
                else
                {
                    inputStream=postData[0].wall.mainApp.getAssets().open(postData[0].url);

                    // The buffer is sized from available() and filled in one read; an empty asset
                    // leaves data null.
                    byte[] buffer = new byte[inputStream.available()];
                    if (inputStream.read(buffer)>0)
                    {
                        postData[0].data = new String(buffer, StandardCharsets.UTF_8);
                    }
                    // The finally block closes the stream again; that second close's exception is
                    // ignored.
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
            }
            finally
            {
                if(inputStream!=null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException ignored)
                    {

                    }
                }
            }

            // A JSONException anywhere ends this step; for example, a missing ad key leaves
            // servers set but list null, and WallMain's servers unchanged.
            try
            {
                if (postData[0].data!=null) postData[0].jObject = new JSONObject(postData[0].data);
                if (postData[0].jObject!=null)
                {
                    // The catalogue is parsed only while WallMain has no servers; a later load
                    // sets neither servers nor list.
                    if(postData[0].wall.getServersCount()==0)
                    {
                        postData[0].servers = postData[0].getArray("servers");
                        if (postData[0].servers != null)
                        {
                            postData[0].wall.adsFullIlosc=postData[0].jObject.getInt("ads_full_ilosc");
                            postData[0].wall.adsFullListPreloadMs=postData[0].jObject.getInt("ads_full_lista_preload_milisekund");
                            postData[0].wall.adsFullSetPreloadMs=postData[0].jObject.getInt("ads_full_set_preload_milisekund");
                            postData[0].wall.adsFullOpcjaPrzerwaSekund=postData[0].jObject.getInt("ads_full_opcja_przerwa_sekund");
                            postData[0].wall.adsFullOpcjaPokaz=postData[0].jObject.getString("ads_full_opcja_pokaz");
                            postData[0].wall.moreApps=postData[0].jObject.getString("more_apps");
                            postData[0].wall.moreAppsImg=postData[0].jObject.getString("more_apps_img");
                            postData[0].list = postData[0].getArray("new_ListaId");
                            if (postData[0].list != null)
                            {
                                postData[0].imgListNew = new ArrayList<>(500);
                                for (int i = 0; i < postData[0].list.length(); i++)
                                {
                                    int li = NJSONReader.getInt(postData[0].list, i);
                                    // Only ids above -1 are kept, each stored as its decimal
                                    // string, for example "57".
                                    if(li>-1) postData[0].imgListNew.add(new WallBitmapItem(Integer.toString(li)));
                                }

                            }
                            // list is reused: from here it holds the top array or null, and
                            // onPostExecute tests that.
                            postData[0].list = postData[0].getArray("top_ListaId");
                            if (postData[0].list != null)
                            {
                                postData[0].imgListTop = new ArrayList<>(500);
                                for (int i = 0; i < postData[0].list.length(); i++)
                                {
                                    int li = NJSONReader.getInt(postData[0].list, i);
                                    if(li>-1) postData[0].imgListTop.add(new WallBitmapItem(Integer.toString(li)));
                                }

                            }
                            JSONObject oList;
                            // Each server object needs all six keys; one missing key aborts the
                            // loop before setServersCount, so no partial server list is stored.
                            ArrayList<WallServerData> serversArray=new ArrayList<>(postData[0].servers.length());
                            for (int i = 0; i < postData[0].servers.length(); i++)
                            {
                                oList = NJSONReader.getObject(postData[0].servers, i);
                                String addr = oList.getString("adres");
                                WallServerData sData=new WallServerData(addr);
                                sData.listAddr = oList.getString("img_lista");
                                sData.wallAddr = oList.getString("img_ustaw");
                                sData.shareAddr = oList.getString("img_udostepnij");
                                sData.downloadAddr = oList.getString("img_pobierz");
                                sData.getRecommended = oList.getString("polecane_wyjdz");
                                serversArray.add(sData);
                            }
                            // Stored last, after the ad settings and both item lists are built.
                            postData[0].wall.setServersCount(serversArray);
                        }
                    }
                }
            }
            catch (JSONException e)
            {

            }

            return postData[0];
        }

        @Override
        protected void onPostExecute(WallContentReaderData data)
        {
            if(data!=null)
            {
                if (data.list!=null)
                {
                    data.contentReader.onLoad(data);
                }
                else
                {
                    // Without a top list, only the "img.json" asset still goes to onLoad.
                    if(data.url.equals("img.json")) data.contentReader.onLoad(data);
                    else data.wall.gotoOffline();
                }
            }
        }
    }

    /**
     * Carries the inputs and the results between threads: doInBackground fills the result fields,
     * then onPostExecute and onLoad read them on the main thread.
     */
    private class WallContentReaderData
    {
        WallContentReader contentReader;
        String url;
        String typeList;
        String data = null;
        JSONObject jObject = null;
        JSONArray servers=null;
        JSONArray list=null;
        ArrayList<WallBitmapItem> imgListNew=null;
        ArrayList<WallBitmapItem> imgListTop=null;
        WallMain wall=null;
        /**
         * Connect timeout in milliseconds, passed to setConnectTimeout.
         */
        int timeout;

        WallContentReaderData(WallContentReader contentReader, WallMain wall, String url, String typeList, int timeout)
        {
            this.contentReader=contentReader;
            this.typeList=typeList;
            this.url=url;
            this.wall=wall;
            this.timeout=timeout;
        }


        private JSONArray getArray(String key)
        {
            JSONArray data=null;
            try
            {
                data = jObject.getJSONArray(key);
            }
            catch (JSONException e)
            {
                return null;
            }
            return data;
        }
    }
}
