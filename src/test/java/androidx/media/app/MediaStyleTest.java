/*
 * Builds a notification through NotificationCompat with a MediaStyle and checks, under
 * Robolectric, that the platform Notification carries the compact-view action indices and the
 * media session token in its extras.
 */
package androidx.media.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaStyleTest {
    @Test
    public void givesThePlatformMediaStyleItsCompactActionsAndSessionToken() {
        Context context = RuntimeEnvironment.getApplication();
        MediaSessionCompat session = new MediaSessionCompat(context, "player");
        // The mutability flag is set because newer platform levels reject a PendingIntent without
        // one; the same intent serves all three actions since only their positions matter here.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent("play"), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "media")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .addAction(android.R.drawable.ic_media_previous, "Previous", intent)
                .addAction(android.R.drawable.ic_media_pause, "Pause", intent)
                .addAction(android.R.drawable.ic_media_next, "Next", intent)
                .setStyle(new MediaStyle().setMediaSession(session.getSessionToken()).setShowActionsInCompactView(0, 2));

        Notification notification = builder.build();

        assertArrayEquals(new int[]{0, 2}, notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
        // The extra holds the framework token that getToken() unwraps, not the compat wrapper
        // itself.
        assertEquals(session.getSessionToken().getToken(), notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
    }
}
