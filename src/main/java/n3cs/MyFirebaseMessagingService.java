/*
 * Turns each incoming push message that carries data into one tapped-to-open notification; a
 * message with an empty data map posts nothing. The data map becomes a JSON object whose "title"
 * and "body" strings are the notification text, and tapping the notification opens Wall on top of
 * its parent back stack. The notification is built and posted through Wall's static context,
 * channel and fixed notification id. The bitmap download and content-view helpers are not called
 * from onMessageReceived.
 */
package n3cs;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseService";

    /**
     * Decodes the whole response body as a bitmap and disconnects in the finally block even when
     * decoding fails; any IOException, including a malformed URL, gives null, and BitmapFactory
     * also gives null for data it cannot decode.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Prefers the view already stored on the notification; otherwise, from API 24 on, it rebuilds
     * a builder from the notification and asks it for a new view; older releases with no stored
     * view get null.
     */
    public static RemoteViews getContentView(Context context, Notification notification)
    {
        if (notification.contentView != null) {

            return notification.contentView;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Notification.Builder builder = Notification.Builder.recoverBuilder(context, notification);
            return builder.createContentView();
        }
        return null;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String body = "";

        if (remoteMessage != null) {
            // A message with only a notification payload and no data keys falls through here and
            // posts nothing.
            if (remoteMessage.getData().size() > 0) {
                JSONObject json = new JSONObject(remoteMessage.getData());

                Intent intent = new Intent(this, Wall.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(Wall.class);
                stackBuilder.addNextIntent(intent);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
                // updates its extras, so repeated messages do not pile up separate intents.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                String title = "";
                // body is only read when the title is present
                try {
                    // A missing "title" leaves both strings empty; with a title but no "body", the
                    // text is "".
                    title = json.getString("title");
                    body = json.getString("body");
                } catch (JSONException e) {
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(Wall.staticContext, Wall.CHANNEL_ID);
                builder.setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setAutoCancel(true);
                Notification notification = builder.build();

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(Wall.staticContext);
                // The id is the same for every message, so a newer notification replaces the one
                // still shown.
                notificationManager.notify(Wall.NOTIFICATION_ID, notification);
            }
        }
    }

}
