/*
 * Tests the seller's after-sales screens on Robolectric against a BackendServer started before
 * each test and signed in with one mobile number. Each test taps through the real activities, then
 * waits with TestBackend.idleUntil, because server answers arrive asynchronously. It then checks
 * either the backend's "vrefunds" rows, through state(), or the texts on screen. Expected row
 * positions come from SupplierTestSupport.rows, so the list is expected to show the seller's rows
 * in table order.
 */
package com.ralmerex.supplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.example.online.R;
import com.example.online.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The seller's after-sales list and its review, receive and refund steps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SupplierRefundTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets its own started server.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.signIn(backend, "13800000001");
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    /**
     * Reads the row as text, so states compare as strings such as "1", whatever type the table
     * stores.
     */
    private String state(int refundId) {
        return BackendServer.text(backend.find("vrefunds", "refundId", refundId).get("refundState"));
    }

    @Test
    public void listOffersTheStepOfEachStateAndRefreshesAfterAReview() throws Exception {
        // setup() runs create, start and resume, which lets the list ask for its first page.
        SupplierRefundActivity activity = Robolectric.buildActivity(SupplierRefundActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // A null state skips the orderState filter, so this is every row whose sellerId matches 1,
        // in the order the list should show them.
        List<Map<String, Object>> refunds = SupplierTestSupport.rows(backend, "vrefunds", "sellerId", null);
        // waitRows accepts one extra item, because a load-more footer may follow the data rows.
        SupplierTestSupport.waitRows(list, refunds.size());
        assertEquals(View.VISIBLE, SupplierTestSupport.row(list, SupplierTestSupport.position(refunds, "refundId", 3)).findViewById(R.id.btnReceives).getVisibility());
        assertEquals(View.VISIBLE, SupplierTestSupport.row(list, SupplierTestSupport.position(refunds, "refundId", 4)).findViewById(R.id.btnRefund).getVisibility());
        // Final so the idle lambdas below can read it.
        final int reviewed = SupplierTestSupport.position(refunds, "refundId", 2);
        SupplierTestSupport.row(list, reviewed).findViewById(R.id.btnAfterExamine).performClick();
        // The tap only starts an intent, and the test reads it; refundType 1 must be an explicit
        // extra, since a missing one reads as the default 0.
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, review.getIntExtra("refundType", 0));

        final AfterExamineActivity examine = Robolectric.buildActivity(AfterExamineActivity.class, review).setup().get();
        // Submitting with empty contact fields must be refused with a toast instead of reaching
        // the server.
        examine.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        ((EditText) examine.findViewById(R.id.etRealName)).setText("张三");
        ((EditText) examine.findViewById(R.id.etMobile)).setText("13800000001");
        examine.findViewById(R.id.btnSubmit).performClick();
        // The screen finishes only after the server accepted the review, so the row's state can be
        // checked right after.
        TestBackend.idleUntil(() -> examine.isFinishing());
        assertEquals("1", state(2));
        final RecyclerView refreshed = list;
        // Waits for the list to show the new state text on the same row, since it reloads rather
        // than changing at once.
        TestBackend.idleUntil(() -> "待买家退货".equals(((android.widget.TextView) SupplierTestSupport.row(refreshed, reviewed)
                .findViewById(R.id.tvRefundStateDesc)).getText().toString()));

        // every row opens its order, a member's purchase from this seller too, with its own shipping type and
        // product amount, in the supplier's detail and in the mini-program's (which its after-sales list opens alike)
        for (int position = 0; position < refunds.size(); position++) {
            SupplierTestSupport.row(refreshed, position).performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            final OrderInfoActivity order = Robolectric.buildActivity(OrderInfoActivity.class, open).setup().get();
            // The table row at the same position gives the order number that the opened screen
            // must show.
            final String orderSn = String.valueOf(refunds.get(position).get("orderSn"));
            TestBackend.idleUntil(() -> orderSn.equals(text(order, R.id.tvOrderSn)));
            // For example, P20240604001 expects ￥111.00, V20240505001 expects ￥89.00, and every
            // other order expects ￥259.00.
            String amount = orderSn.equals("P20240604001") ? "￥111.00" : orderSn.equals("V20240505001") ? "￥89.00" : "￥259.00";
            assertEquals("快递配送", text(order, R.id.tvShippingTypeDesc));
            assertEquals(amount, text(order, R.id.tvProductAmount));
            // The same intent opens the mini-program's order screen, which must show the same
            // shipping type and amount.
            final android.app.Activity program = Robolectric.buildActivity(com.ralmerex.miniprogram.OrderInfoActivity.class, open).setup().get();
            TestBackend.idleUntil(() -> orderSn.equals(text(program, R.id.tvOrderSn)));
            assertEquals("快递配送", text(program, R.id.tvShippingTypeDesc));
            assertEquals(amount, text(program, R.id.tvProductAmount));
        }
    }

    @Test
    public void aFailedPageIsAskedForAgainNotSkipped() throws Exception {
        List<Map<String, Object>> refunds = SupplierTestSupport.rows(backend, "vrefunds", "sellerId", null);
        // Adds more rows so the list needs a second page: the test expects 15 rows after page 1
        // and 18 after page 2.
        refunds.addAll(TestBackend.copies(backend, "vrefunds", "refundId", 11, 13));
        // pages records the page asked for by each call to the list endpoint, in call order.
        List<String> pages = TestBackend.failing(backend, "/api/order/getrefundlistforseller", "e.f", call -> BackendServer.page(refunds, call));
        SupplierRefundActivity activity = Robolectric.buildActivity(SupplierRefundActivity.class).setup().get();
        // The error page is tvError's parent; it becomes visible once the first page fails.
        View errorPage = (View) activity.findViewById(R.id.tvError).getParent();
        TestBackend.idleUntil(() -> errorPage.getVisibility() == View.VISIBLE);
        // a tap on the error page asks for page 1 again; page 2, refused, is asked for again by the footer's retry
        errorPage.performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        SupplierTestSupport.waitRows(list, 15);
        // The footer sits at position 15, right after the 15 data rows of page 1.
        SupplierTestSupport.retryFooter(list, 15);
        SupplierTestSupport.waitRows(list, 18);
        // Each page appears twice: once for the refused call, once for the retry that loaded it.
        assertEquals(Arrays.asList("1", "1", "2", "2"), pages);
    }

    /**
     * Takes a plain Activity so the same helper reads both order screens.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void receivingTheReturnThenRefundingCompletesTheAfterSale() throws Exception {
        // Refund 3 is the row the list test shows with a receive button.
        final SellerReceivedActivity received = Robolectric.buildActivity(SellerReceivedActivity.class,
                new Intent().putExtra("refundId", 3)).setup().get();
        received.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(() -> received.isFinishing());
        // Receiving moves the state to "4", and refunding then moves it to "5".
        assertEquals("4", state(3));
        final SellerRefundActivity refund = Robolectric.buildActivity(SellerRefundActivity.class,
                new Intent().putExtra("refundId", 3)).setup().get();
        refund.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(() -> refund.isFinishing());
        assertEquals("5", state(3));
        // a second refund is refused with the server's message and the screen stays
        final SellerRefundActivity again = Robolectric.buildActivity(SellerRefundActivity.class,
                new Intent().putExtra("refundId", 3)).setup().get();
        // The state is already "5" here, so the server refuses; the screen must not finish.
        again.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(() -> "该售后单不是待退款状态".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, again.isFinishing());
    }
}
