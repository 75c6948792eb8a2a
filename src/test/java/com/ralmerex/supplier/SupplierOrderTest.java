/*
 * Covers the seller's order screens against a fresh local backend per test: the state tabs and
 * their row actions, the keyword search with its verify button and unpaid countdown, paging across
 * several pages, and a stale login. Expected row counts and positions are derived from the
 * backend's vorders table, so the checks follow the seeded data rather than fixed indexes. The
 * paging tests copy an order many times and replay failed or refused requests, checking the list
 * size and the requested page numbers.
 */
package com.ralmerex.supplier;

import static com.ralmerex.supplier.SupplierTestSupport.row;
import static com.ralmerex.supplier.SupplierTestSupport.tabList;
import static com.ralmerex.supplier.SupplierTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.util.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/** Supplier order tabs, order search with its row actions (verify, countdown), paging and login expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SupplierOrderTest {
    /**
     * Backend for one test; setUp starts it and signs in as the seller, tearDown stops it.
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
     * Opens the order search, types the keyword and presses search; results arrive asynchronously,
     * so callers wait for rows themselves.
     */
    private OrderSearchActivity search(String key) throws Exception {
        OrderSearchActivity activity = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText(key);
        activity.findViewById(R.id.btnSearch).performClick();
        return activity;
    }

    @Test
    public void tabsListTheSellersOrdersByStateAndRowsOpenTheDetail() throws Exception {
        SupplierOrderActivity activity = Robolectric.buildActivity(SupplierOrderActivity.class).setup().get();
        // The first tab should hold every row the rows helper returns for a null value.
        waitRows(tabList(activity, 0), SupplierTestSupport.rows(backend, "vorders", "sellerId", null).size());
        List<Map<String, Object>> toShip = SupplierTestSupport.rows(backend, "vorders", "sellerId", 1);
        RecyclerView deliverWait = tabList(activity, 2);
        waitRows(deliverWait, toShip.size());
        // Looks up order 3's place in the expected rows so the checks do not depend on list order.
        int third = SupplierTestSupport.position(toShip, "orderId", 3);
        assertEquals("V20240503001", ((TextView) row(deliverWait, third).findViewById(R.id.tvOrderSn)).getText().toString());
        assertEquals(View.VISIBLE, row(deliverWait, third).findViewById(R.id.btnDeliver).getVisibility());
        row(deliverWait, third).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping a row opens the detail with that order's id.
        assertEquals(3, detail.getIntExtra("orderId", 0));
        // The search bar on the tab screen opens OrderSearchActivity.
        activity.findViewById(R.id.llSearch).performClick();
        assertEquals(OrderSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verifyCompletesTheOrderAndTheUnpaidRowCountsDown() throws Exception {
        OrderSearchActivity activity = search("V2024050");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        List<Map<String, Object>> orders = SupplierTestSupport.rows(backend, "vorders", "sellerId", null);
        // Keeps only orders whose number contains the keyword, matching what the search returns.
        orders.removeIf(order -> !String.valueOf(order.get("orderSn")).contains("V2024050"));
        waitRows(list, orders.size());
        final View unpaid = row(list, SupplierTestSupport.position(orders, "orderId", 1));
        // The unpaid row's countdown appears once its timer has started; its hour field reads "23"
        // for the seeded deadline.
        TestBackend.idleUntil(() -> unpaid.findViewById(R.id.llRestTime).getVisibility() == View.VISIBLE);
        assertEquals("23", ((TextView) unpaid.findViewById(R.id.tvHour)).getText().toString());
        // Order 6 is a pick-up order, the one that shows a verify button.
        View pickUp = row(list, SupplierTestSupport.position(orders, "orderId", 6));
        assertEquals(View.VISIBLE, pickUp.findViewById(R.id.btnVerify).getVisibility());
        pickUp.findViewById(R.id.btnVerify).performClick();
        TestBackend.idleUntil(() -> "核销成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> order = backend.find("vorders", "orderId", 6);
        // Verifying completes the order: state "3" and verify state "1".
        assertEquals("3", BackendServer.text(order.get("orderState")));
        assertEquals("1", BackendServer.text(order.get("verifyState")));
        activity.finish();
    }

    @Test
    public void aNewKeywordStartsAgainFromPageOneAndAnEmptyResultClearsTheList() throws Exception {
        // 18 copies of order 5 with ids 100 to 117 and numbers P1000 to P1017, all matching "P1".
        for (int i = 0; i < 18; i++) {
            Map<String, Object> order = new LinkedHashMap<>(backend.find("vorders", "orderId", 5));
            order.put("orderId", 100 + i);
            order.put("orderSn", "P" + (1000 + i));
            backend.table("vorders").add(order);
        }
        OrderSearchActivity activity = search("P1");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // 15 rows is the first page; scrolling to row 15 loads the remaining 3 for 18 in all.
        waitRows(list, 15);
        list.scrollToPosition(15);
        waitRows(list, 18);
        ((EditText) activity.findViewById(R.id.etSearch)).setText("P1001");
        activity.findViewById(R.id.btnSearch).performClick();
        // Only P1001 contains "P1001" among P1000 to P1017, and the new keyword replaces the old
        // results rather than adding to them.
        waitRows(list, 1);
        ((EditText) activity.findViewById(R.id.etSearch)).setText("不存在");
        activity.findViewById(R.id.btnSearch).performClick();
        // A keyword with no match empties the list and shows the no-orders toast.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("没有相关订单", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void aFailedSearchOrPageKeepsThePageTheListHasReached() throws Exception {
        // 33 copies of order 5 give pages of 15, 15 and 3.
        List<Map<String, Object>> orders = TestBackend.copies(backend, "vorders", "orderId", 5, 33);
        List<String> pages = TestBackend.failing(backend, "/api/order/getselllist", ".e.f", call -> BackendServer.page(orders, call));
        final AtomicInteger answered = new AtomicInteger();
        // Counts finished Volley requests so the wait below does not depend on which toast the
        // failure shows.
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                answered.incrementAndGet();
            }
        });
        OrderSearchActivity activity = search("P1");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitRows(list, 15);
        // the same search again fails: the next page is still page 2; page 3, refused, is asked for again by the footer's retry
        activity.findViewById(R.id.btnSearch).performClick();
        // Two finished requests are the first search and its failed repeat.
        TestBackend.idleUntil(() -> answered.get() == 2);
        list.scrollToPosition(15);
        waitRows(list, 30);
        SupplierTestSupport.retryFooter(list, 30);
        waitRows(list, 33);
        // Trace: page 1, the failed repeat of page 1, page 2, the refused page 3, and page 3 again
        // after the footer's retry.
        assertEquals(Arrays.asList("1", "1", "2", "3", "3"), pages);
    }

    @Test
    public void anExpiredLoginOpensTheLoginScreen() throws Exception {
        // A saved token the backend will not accept, so the first search request is turned away.
        TokenManager.saveToken("expired");
        final OrderSearchActivity activity = search("V");
        // Waits until some screen has been started, then checks it is the login screen.
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
