/*
 * Starts a JSON load for url and path as soon as it is built, and when data arrives, reads an
 * array from it and hands it to the Wall's onGetRecommended.
 */
package n3cs.bet;

import n3cs.Wall;
import n3cs.util.NJSONReader;
import n3cs.util.NOnJSONLoadData;

import org.json.JSONArray;

public class WallGetRecommended extends NOnJSONLoadData
{
    private Wall wall;

    public WallGetRecommended(Wall parent, String url, String path)
    {
        this.wall = parent;
        jReader=new NJSONReader(this);
        jReader.Load(url, path, parent);
    }

    @Override
    public void onLoadData(String data)
    {
        JSONArray list = jReader.getArray(data);
        wall.onGetRecommended(list);
    }
}
