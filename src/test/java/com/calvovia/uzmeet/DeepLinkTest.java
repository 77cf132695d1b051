package com.calvovia.uzmeet;

import static com.calvovia.uzmeet.AppDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A join_meeting link, at launch and while the app runs, reaches the Flutter side a second later. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Test
    public void linkAtLaunchSendsJoinMeetingFromH5ASecondLater() {
        long opened = System.currentTimeMillis();
        AppDriver app = new AppDriver(link("uzmeet://join_meeting?channelid=8160-123-456-789&password=1234"));
        Object sent = app.awaitDart("join_meeting_from_h5", 5000);
        // At least 1000 ms must pass between opening the link and the message reaching the Flutter
        // side.
        assertTrue(System.currentTimeMillis() - opened >= 1000);
        assertEquals(map("channelId", "8160-123-456-789", "password", "1234"), sent);
    }

    @Test
    public void linkToTheRunningAppSendsJoinMeetingFromH5WithoutAnEmptyPassword() {
        AppDriver app = new AppDriver();
        // The app runs for 1.5 s first, so the delay is timed from the new intent and not from
        // start-up.
        app.host.run(1500);
        long opened = System.currentTimeMillis();
        app.host.newIntent(app.main, link("uzmeet://join_meeting?channelid=8160-987-654-321&password="));
        Object sent = app.awaitDart("join_meeting_from_h5", 5000);
        assertTrue(System.currentTimeMillis() - opened >= 1000);
        // An empty password parameter is left out of the map instead of being sent as "".
        assertEquals(map("channelId", "8160-987-654-321"), sent);
    }

    /** The VIEW intent a browser sends for the link, resolved to the app's activity as the system does. */
    private static Intent link(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the manifest's intent filters; if nothing matches, resolved is
        // null and the test fails here.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
    }
}
