/*
 * Sends start_ali_pay and start_wechat_pay for products after the usual setup, and checks the
 * failure each pay path answers with. Alipay's answer must come only after the server returned an
 * order, which is proved from the payment log. WeChat pay must bring up WXPayEntryActivity and
 * reply only once the app is back on top. A product the server cannot sell gets an answer without
 * any pay screen opening.
 */
package com.calvovia.uzmeet;

import static com.calvovia.uzmeet.AppDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvovia.uzmeet.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Alipay and WeChat pay: the order from the server, the pay stand-ins answering unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCallsTest {
    @Test
    public void aliPayIsAnsweredUnpaidWithTheMemo() {
        AppDriver app = setUp("8160000000921");
        AppDriver.Reply reply = app.await(app.call("start_ali_pay", order("vip_month", "VIP month")), 15000);
        // Alipay answers errcode -2 with its message, never success.
        assertEquals(map("errcode", -2, "errmsg", "user cancelled"), reply.value);
        boolean ordered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("阿里支付")) {
            // The log must show an appOrderInfo built by the server, which proves the server
            // answered the order request before the pay step.
            ordered |= item.msg.contains("\"appOrderInfo\":\"app_id=stub&method=alipay.trade.app.pay&out_trade_no=");
        }
        assertTrue("the server's order answered the precreate", ordered);
    }

    @Test
    public void wechatPayIsAnsweredUserCancelWhenTheAppResumes() {
        AppDriver app = setUp("8160000000922");
        boolean[] payScreen = new boolean[1];
        AppDriver.Reply reply = app.call("start_wechat_pay", order("vip_year", "VIP year"));
        // payScreen latches true once WXPayEntryActivity is seen on top; the wait ends on that or
        // on a reply, whichever comes first.
        app.host.runUntil(() -> reply.done || (payScreen[0] |= app.host.top() instanceof WXPayEntryActivity), 15000);
        // The pay screen was reached while the reply was still pending.
        assertTrue(payScreen[0] && !reply.done);
        app.call("zhugeio_track", map("name", "pay", "data", new java.util.HashMap<>()));
        // After another channel call, the pending reply arrives with the main activity back on
        // top.
        app.await(reply, 15000);
        assertTrue(app.host.top() == app.main);
        // Errcode 2 carries the app's own cancel message.
        assertEquals(map("errcode", 2, "errmsg", "用户取消操作"), reply.value);
    }

    @Test
    public void wechatPayForAProductTheServerCannotSellIsAnsweredAtOnce() {
        AppDriver app = setUp("8160000000923");
        AppDriver.Reply reply = app.await(app.call("start_wechat_pay", order("vip_forever", "VIP forever")), 15000);
        // vip_forever is refused by the server, so the reply comes with errcode -1 and the
        // server's message.
        assertEquals(map("errcode", -1, "errmsg", "unknown product"), reply.value);
        app.host.run(1500);
        // No pay screen was ever created, even after 1.5 s more.
        assertTrue(app.host.find(WXPayEntryActivity.class) == null && app.host.top() == app.main);
    }

    private static AppDriver setUp(String userId) {
        AppDriver app = new AppDriver();
        app.call("sdk_setup", map("agora_app_id", "app-id", "api_origin", app.origin,
                "zhugeio_appid", "zhuge-key", "zhugeio_api_origin", app.origin));
        app.call("win2_setup", map("user_id", userId, "token", userId, "device_id", "device-" + userId));
        return app;
    }

    /** The arguments the Flutter side sends for a product: its id and the product info as a JSON string. */
    private static java.util.Map<String, Object> order(String pid, String name) {
        // info is a JSON string whose name is the product name, with a price of "1.00".
        return map("pid", pid, "info", "{\"name\":\"" + name + "\",\"price\":\"1.00\"}");
    }
}
