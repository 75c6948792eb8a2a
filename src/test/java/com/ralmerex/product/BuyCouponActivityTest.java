/*
 * Drives the shop coupon screen against a local test backend signed in as one member. It checks
 * the coupon list, the purchase that hands over to the payment screen, the reload of a failed
 * later page, and a sold-out answer from the server. setUp starts the backend, signs in, opens the
 * screen for shop 1 and waits until its two listed rows have come, so every test begins with a
 * loaded list. tearDown stops the backend.
 */
package com.ralmerex.product;

import static com.example.online.TestBackend.copies;
import static com.ralmerex.product.GoldTopicTest.failedPageIsAskedAgain;
import static com.example.online.TestBackend.failing;
import static com.ralmerex.product.GoldTopicTest.list;
import static com.ralmerex.product.GoldTopicTest.row;
import static com.ralmerex.product.GoldTopicTest.rows;
import static com.ralmerex.product.GoldTopicTest.text;
import static org.junit.Assert.assertEquals;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.example.online.R;
import com.example.online.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Buying a shop's flash-sale coupon: the list, the seckill, and the hand-over to payment. */
@RunWith(RobolectricTestRunner.class)
public class BuyCouponActivityTest {
    private BackendServer backend;
    private BuyCouponActivity activity;
    private RecyclerView coupons;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.signIn(backend, "13800000002");
        activity = Robolectric.buildActivity(BuyCouponActivity.class, new Intent().putExtra("shopId", 1)).setup().get();
        coupons = list(activity.getWindow().getDecorView());
        // coupon 3 is sold out and not listed
        TestBackend.idleUntil(() -> rows(coupons) == 2);
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void buyingACouponOpensPaymentWithItsAmountAndTheSeckillId() throws Exception {
        assertEquals("满500元可用", text(row(coupons, 1), R.id.tvFullAmountDesc));
        // Row 1 is the second listed coupon. Its buy button runs the purchase, and the test then
        // polls for the started payment screen instead of expecting it at once.
        row(coupons, 1).findViewById(R.id.tvBuy).performClick();
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralmerex.goods.OrderPayActivity", pay.getComponent().getClassName());
        assertEquals("19.9", pay.getStringExtra("orderAmount"));
        // The extra named couponId carries 1, which is the id of the seckill record. That record's
        // own couponId, checked next, is 2, the coupon that was bought.
        assertEquals(1, pay.getIntExtra("couponId", 0));
        assertEquals(2L, backend.find("couponSeckills", "seckillId", 1).get("couponId"));
        // After the purchase, the stored remaining count of coupon 2 is 0.
        assertEquals(0L, backend.find("buyCoupons", "couponId", 2).get("remainNum"));
    }

    @Test
    public void aFailedLaterPageKeepsTheListAndIsAskedAgain() throws Exception {
        // Fills the coupon table so that a second page of 20 exists. The route answers each call
        // with the page's bare rows list, and the returned list records the pageIndex of every
        // call.
        copies(backend, "buyCoupons", "couponId", 1, 20);
        List<String> asked = failing(backend, "/api/activity/getbuycouponlist", ".ef", call -> BackendServer.page(backend.table("buyCoupons"), call).get("rows"));
        // A fresh screen is built so that its loads go through the failing route installed above.
        BuyCouponActivity second = Robolectric.buildActivity(BuyCouponActivity.class, new Intent().putExtra("shopId", 1)).setup().get();
        final RecyclerView list = list(second.getWindow().getDecorView());
        TestBackend.idleUntil(() -> rows(list) == 20);
        failedPageIsAskedAgain(list, 2);
        // Page 1 is asked once, then page 2 three times: two failures plus the retry that
        // succeeds.
        assertEquals(asList("1", "2", "2", "2"), asked);
    }

    @Test
    public void aCouponSoldOutMeanwhileShowsTheServersMessage() throws Exception {
        // Empties coupon 2 on the server after the list has shown it, so the screen still offers
        // the coupon but the purchase is refused.
        backend.find("buyCoupons", "couponId", 2).put("remainNum", 0L);
        row(coupons, 1).findViewById(R.id.tvBuy).performClick();
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("优惠券已抢完", ShadowToast.getTextOfLatestToast());
        // The refused purchase starts no payment screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
