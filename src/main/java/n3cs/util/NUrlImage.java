/*
 * Downloads and decodes an image from a URL on an AsyncTask as soon as it is constructed, then
 * sets it on the ImageView on the UI thread. Any exception leaves bmp null, so the view is
 * cleared. Because the constructor calls execute, an instance must be created on the UI thread and
 * runs only once.
 */
package n3cs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class NUrlImage extends AsyncTask<NUrlImage.Data,Void,NUrlImage.Data> {
    public NUrlImage(ImageView img, String url){
        execute(new Data(img,url));
    }

    class Data{
        ImageView img;
        String url;
        Bitmap bmp;
        Data(ImageView img,String url){
            this.img=img;
            this.url=url;
        }
    }

    @Override
    protected NUrlImage.Data doInBackground(NUrlImage.Data... data) {
        data[0].bmp=null;
        try {
            // A stream that fails to decode gives a null bitmap.
            InputStream is = new URL(data[0].url).openStream();
            data[0].bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e){
        }
        return data[0];
    }

    @Override
    protected void onPostExecute(NUrlImage.Data data){
        data.img.setImageBitmap(data.bmp);
    }
}
