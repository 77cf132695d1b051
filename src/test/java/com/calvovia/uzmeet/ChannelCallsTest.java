package com.calvovia.uzmeet;

import static com.calvovia.uzmeet.AppDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelCallsTest {
    @Test
    public void nativeInfoTellsWechatDeviceAndLanguage() {
        AppDriver app = new AppDriver();
        AppDriver.Reply reply = app.call("get_native_info", null);
        assertEquals(map("wechat", true, "deviceType", "phone", "systemLanguage", "en"), reply.value);
    }

    @Test
    public void joiningAnUnknownChannelClosesTheMeetingScreen() {
        AppDriver app = new AppDriver();
        app.setUp("8160000000007");
        app.call("start_join_meeting", map("userId", "8160000000007", "nickname", "Ann", "headimgurl", app.origin + "/a.png",
                "token", "8160000000007", "deviceId", "device-7", "channelId", "999 999 999", "userType", "member",
                "password", "", "from", "app", "openCamera", false, "openMicrophone", true));
        Object dismissed = app.awaitDart("meeting_dismiss", 20000);
        assertTrue(dismissed instanceof Map);
        assertEquals("none", ((Map<?, ?>) dismissed).get("next"));
    }

    @Test
    public void createMeetingOpensTheMeetingScreenInItsRoom() {
        AppDriver app = new AppDriver();
        app.grantMediaPermissions();
        app.setUp("8160000000008");
        belletec.coco.activity.CocoVideoActivity meeting = app.createMeeting("8160000000008", "Bob", true, false);
        assertTrue(meeting != null);
        android.widget.TextView title = meeting.findViewById(belletec.coco.R.id.title);
        assertTrue(title.getText().toString(), title.getText().length() > 0);
    }
}
