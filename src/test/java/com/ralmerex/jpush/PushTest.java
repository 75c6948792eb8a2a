/*
 * Feeds JPush-style intents straight to MyReceiver.onReceive and checks which activity it starts
 * from the application context. An opened notification is routed by the targetType in its JSON
 * extra. A received message opens DialogActivity, and dismissing that dialog marks the message
 * read on the back end.
 */
package com.ralmerex.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.util.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** A push notification opened or a push message received, as JPush hands them to MyReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private BackendServer backend;
    private Application application;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.signIn(backend, "13800000002");
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    /**
     * Builds a push with the given JSON extra and a fixed message text under the keys JPush uses,
     * and hands it to the receiver. Returns the intent that was started, or null when nothing
     * started.
     */
    private Intent receive(String action, String extra) {
        Intent push = new Intent(action).putExtra("cn.jpush.android.EXTRA", extra)
                .putExtra("cn.jpush.android.MESSAGE", "您的订单已发货");
        new MyReceiver().onReceive(application, push);
        return shadowOf(application).getNextStartedActivity();
    }

    private Intent open(String extra) {
        return receive("cn.jpush.android.intent.NOTIFICATION_OPENED", extra);
    }

    @Test
    public void openedNotificationIsRoutedByTargetType() {
        // totalCount starts at 2. One opened notification lowers it to 1, and after the later ones
        // it reads 0.
        TokenManager.putInt("totalCount", 2);
        Intent sellerOrder = open("{\"targetType\":3,\"id\":7}");
        assertEquals(com.ralmerex.supplier.OrderInfoActivity.class.getName(), sellerOrder.getComponent().getClassName());
        assertEquals(7, sellerOrder.getIntExtra("orderId", 0));
        assertEquals(1, TokenManager.getInt("totalCount", 0));

        Intent buyerOrder = open("{\"targetType\":4,\"id\":8}");
        assertEquals(com.ralmerex.home.OrderInfoActivity.class.getName(), buyerOrder.getComponent().getClassName());
        assertEquals(8, buyerOrder.getIntExtra("orderId", 0));

        Intent page = open("{\"targetType\":1,\"targetUrl\":\"https://h5.shop.example/news/1\"}");
        assertEquals(WebGoodsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.shop.example/news/1", page.getStringExtra("urlStr"));

        // A page target with an empty URL starts nothing.
        assertEquals(null, open("{\"targetType\":1,\"targetUrl\":\"\"}"));
        assertEquals(0, TokenManager.getInt("totalCount", 0));
    }

    @Test
    public void pushMessageIsShownAndMarkedRead() throws Exception {
        // The id from the JSON extra is passed on as pm_id.
        Intent dialog = receive("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"id\":2}");
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(2, dialog.getIntExtra("pm_id", 0));

        final DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
        assertEquals("您的订单已发货", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(activity.isFinishing());
        // Marking the message read goes through a request, so the test waits until the stored row
        // has isRead 1.
        TestBackend.idleUntil(() -> BackendServer.same(backend.find("pms", "pm_id", 2).get("isRead"), 1));
    }
}
