/*
 * Checks that the messaging service posts a notification only for a message that carries data. An
 * empty message leaves the manager with no notification. A message with a title and a body posts
 * one on Wall's channel, and tapping it opens Wall.
 */
package n3cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends WallTestBase {
    @Test
    public void aDataMessagePostsANotificationThatOpensWallAndAnEmptyOneNothing() {
        startWall();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) wall.getSystemService(Context.NOTIFICATION_SERVICE);

        // This message has no data entries, so nothing may be posted.
        service.onMessageReceived(new RemoteMessage.Builder("app@push").build());
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(new RemoteMessage.Builder("app@push")
                .addData("title", "New wallpapers").addData("body", "Ten new ones").build());
        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Wall.CHANNEL_ID, n.getChannelId());
        assertEquals("New wallpapers", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new ones", n.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent inside the content PendingIntent shows which activity a tap starts.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Wall.class.getName(), open.getComponent().getClassName());
        // The channel must also exist in the manager, not only be named on the notification.
        assertEquals(Wall.CHANNEL_ID, manager.getNotificationChannel(Wall.CHANNEL_ID).getId());
    }
}
