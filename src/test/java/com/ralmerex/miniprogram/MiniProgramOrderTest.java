/*
 * Robolectric tests for the seller's order tabs (MiniProgramOrderActivity) and the order search
 * (OrderSearchActivity), run against an in-process backend whose "vorders" table the tests read
 * and change. Before each test the backend starts and a seller signs in, and after it the backend
 * is stopped. Expected row counts come from filtering the same table the screens load, so the
 * numbers follow any orders a test adds. Rows are read by laying out the RecyclerView and taking
 * its view holders, with the load-more footer as the last adapter item. Several tests replace the
 * list route so that chosen pages fail, then check which page the screen asks for next.
 */
package com.ralmerex.miniprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.online.LoginActivity;
import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.model.MiniProgramOrder;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.ralmerex.util.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;

/** The order tabs (MiniProgramOrderActivity and its fragments) and the order search. */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramOrderTest {
    /**
     * Set fresh in setUp for each test. The helpers, the replaced routes and the assertions all
     * read this one backend.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // setUp runs before each test body, so every activity is built signed in as this number
        // unless a test saves another token, as aListAnswered401SendsToLogin does.
        backend = TestBackend.start();
        TestBackend.signIn(backend, "13800000001");
    }

    @After
    public void tearDown() {
        // JUnit 4 runs @After even when the test fails, so the backend is stopped on every path.
        TestBackend.stop(backend);
    }

    /** More orders of seller 1 whose product name holds 机油 (copies of the shipped-wait order 3). */
    private void addOilOrders(int count) {
        // Each copy starts from order 3's fields and gets a new orderId of 100 + i, an orderSn of
        // "V9" + i and one item named "机油 " + i. For example, count 16 adds orderIds 100 to 115.
        // The copies keep order 3's seller and state, so they count in the seller's all tab and in
        // order 3's state tab.
        for (int i = 0; i < count; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("orderId", 100 + i);
            item.put("productName", "机油 " + i);
            // HashMap's copy constructor is shallow, so every field not overwritten below is the
            // same object as in order 3.
            Map<String, Object> order = new HashMap<>(backend.find("vorders", "orderId", 3));
            order.put("orderId", 100 + i);
            order.put("orderSn", "V9" + i);
            order.put("itemList", java.util.Collections.singletonList(item));
            backend.table("vorders").add(order);
        }
    }

    /** Orders of seller 1 in the store: all (state -1) or of one state. */
    private List<Map<String, Object>> orders(long state) {
        // A negative state means no state filter. Otherwise an order must have both sellerId 1 and
        // that orderState, compared with BackendServer.same. For example, orders(0) gives the rows
        // the unpaid tab should show.
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : backend.table("vorders")) {
            if (BackendServer.same(order.get("sellerId"), 1) && (state < 0 || BackendServer.same(order.get("orderState"), state))) {
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * The count is recomputed on every call, so a wait condition that calls it sees orders that
     * were closed or added meanwhile.
     */
    private int count(long state) {
        return orders(state).size();
    }

    private static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.recyclerview);
    }

    /**
     * The footer is taken to be the last adapter item, so data rows sit at positions 0 to rows - 1
     * and the footer sits at position rows. An adapter with no items at all gives 0 here rather
     * than -1.
     */
    @SuppressWarnings("unchecked")
    private static int rows(RecyclerView list) {
        BaseRecyclerAdapter<MiniProgramOrder> adapter = (BaseRecyclerAdapter<MiniProgramOrder>) list.getAdapter();
        // data rows plus the load-more footer
        return adapter.getItemCount() == 0 ? 0 : adapter.getItemCount() - 1;
    }

    /**
     * Selecting the page first and then asking the pager's adapter for the fragment at that
     * position returns the list inside that tab.
     */
    private static RecyclerView tab(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        return list(((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, position)).getView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The list is measured and laid out at a fixed 1080 by 6000 pixels before each lookup, so view
     * holders are bound for the rows that fit. findViewHolderForAdapterPosition returns null for
     * an unbound position, and that would throw on .itemView. Binding the footer this way is what
     * the load-more tests use to trigger the next page.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Call this only after the click that opens the confirmation, since it presses the positive
     * button of the most recently shown dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    }

    /**
     * The tab index is the order state plus one: tab 1 shows state 0 (unpaid), tab 2 state 1 and
     * tab 3 state 2, with tab 0 showing all states.
     */
    @Test
    public void tabsListTheOrdersOfTheirStateAndCloseAnUnpaidOne() throws Exception {
        final MiniProgramOrderActivity activity = Robolectric.buildActivity(MiniProgramOrderActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPurchar);
        final RecyclerView all = tab(pager, 0);
        // Taken before the close, because count(0) drops by one once order 1 is closed, and the
        // wait after the close needs the earlier number minus one.
        final int unpaidCount = count(0);
        TestBackend.idleUntil(() -> rows(all) == count(-1));

        final RecyclerView unpaid = tab(pager, 1);
        TestBackend.idleUntil(() -> rows(unpaid) == unpaidCount);
        assertEquals("V20240501001", text(row(unpaid, 0), R.id.tvOrderSn));

        // Order 1 is the first unpaid row. Closing it should remove it from the unpaid tab and set
        // its stored orderState to 4.
        row(unpaid, 0).findViewById(R.id.btnClose).performClick();
        confirm();
        TestBackend.idleUntil(() -> rows(unpaid) == unpaidCount - 1);
        assertEquals("订单已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals("4", BackendServer.text(backend.find("vorders", "orderId", 1).get("orderState")));
        // The all tab is reloaded too, so its first row, which is order 1, shows the closed state
        // without the test touching it.
        TestBackend.idleUntil(() -> "已关闭".equals(text(row(all, 0), R.id.tvOrderState)));

        final RecyclerView shipped = tab(pager, 3);
        TestBackend.idleUntil(() -> rows(shipped) == count(2));
        assertEquals("V20240504001", text(row(shipped, 0), R.id.tvOrderSn));
    }

    /**
     * The 16 added orders push the seller's total past the first page, which stops at 15 rows. The
     * footer must then show the end text once every order is listed.
     */
    @Test
    public void loadMoreAppendsTheNextPageThenEnds() throws Exception {
        addOilOrders(16);
        final MiniProgramOrderActivity activity = Robolectric.buildActivity(MiniProgramOrderActivity.class).setup().get();
        final RecyclerView all = tab((ViewPager) activity.findViewById(R.id.vpPurchar), 0);
        TestBackend.idleUntil(() -> rows(all) == 15);
        row(all, 15); // the footer comes into view and asks for page 2
        TestBackend.idleUntil(() -> rows(all) == count(-1));
        // The footer sits at position count(-1), just after the last data row. Its first child
        // holds the end text.
        assertEquals("没有更多了", ((TextView) ((ViewGroup) row(all, count(-1))).getChildAt(0)).getText().toString());
    }

    /**
     * Each tab's page 2 is refused once. Because the refusal is keyed by orderState and Set.add
     * returns false for a repeat, the second request for the same tab is answered.
     */
    @Test
    public void aNextPageTheServerRefusesIsAskedForAgainFromTheFooter() throws Exception {
        addOilOrders(16);
        final Set<String> refused = new HashSet<>();
        backend.route("/api/order/getvorderlist", call -> {
            if ("2".equals(call.param("pageIndex")) && refused.add(call.param("orderState"))) {
                throw new BackendServer.Fail("服务繁忙");
            }
            // A missing orderState is read as -1, so the all tab gets every order of seller 1.
            return BackendServer.page(orders(call.longParam("orderState", -1)), call);
        });
        final ViewPager pager = (ViewPager) Robolectric.buildActivity(MiniProgramOrderActivity.class).setup().get().findViewById(R.id.vpPurchar);
        // The copies share order 3's state 1, so both tabs hold more than 15 orders and reach page
        // 2.
        for (final int state : new int[]{-1, 1}) { // the tabs 全部 and 待发货
            final RecyclerView list = tab(pager, state < 0 ? 0 : 2);
            TestBackend.idleUntil(() -> rows(list) == 15);
            row(list, 15); // the footer asks for page 2, which is refused
            TestBackend.idleUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toast keeps the next tab's wait from matching the toast left by this
            // tab.
            ShadowToast.reset();
            row(list, 15).performClick(); // tried again: page 2, not 3
            // Reaching the full count shows that page 2 was fetched and appended after the
            // refusal, with no page skipped.
            TestBackend.idleUntil(() -> rows(list) == count(state));
        }
    }

    /**
     * Each request is recorded as orderState/pageIndex. The first request throws, which should
     * show the error page. The second request, and any request for state 1, gets an HTML body
     * instead of a page, which should end in the data_fail toast.
     */
    @Test
    public void aFailedFirstLoadIsRetriedFromPageOneAndAPageThatIsNoAnswerIsReported() throws Exception {
        final List<String> asked = new ArrayList<>();
        backend.route("/api/order/getvorderlist", call -> {
            asked.add(call.param("orderState") + "/" + call.param("pageIndex"));
            if (asked.size() == 1) {
                throw new IllegalStateException("down");
            }
            if (asked.size() == 2 || "1".equals(call.param("orderState"))) { // a proxy's page instead of the answer
                return new BackendServer.Raw("<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8));
            }
            return BackendServer.page(orders(-1), call);
        });
        final MiniProgramOrderActivity activity = Robolectric.buildActivity(MiniProgramOrderActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPurchar);
        final ViewGroup page = (ViewGroup) ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        // the pages: loading, error, empty, content
        TestBackend.idleUntil(() -> page.getChildAt(1).isShown());
        // Clicking the error page retries the load. The recorded request that follows must be the
        // all tab (state -1) asking for page 1 again.
        page.getChildAt(1).performClick();
        TestBackend.idleUntil(() -> asked.size() == 2);
        assertEquals("-1/1", asked.get(1));
        TestBackend.idleUntil(() -> activity.getString(R.string.data_fail).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();

        // Tab 2 lists state 1, and every state-1 request gets the HTML body, so selecting it must
        // show the same failure toast.
        tab(pager, 2);
        TestBackend.idleUntil(() -> activity.getString(R.string.data_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The saved token replaces the one from signing in. The list request made during setup is then
     * expected to end in a started LoginActivity.
     */
    @Test
    public void aListAnswered401SendsToLogin() throws Exception {
        TokenManager.saveToken("expired");
        final MiniProgramOrderActivity activity = Robolectric.buildActivity(MiniProgramOrderActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity, which
        // takes it on the next line.
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Types the keyword and presses search, then returns the same activity so calls can be
     * chained.
     */
    private OrderSearchActivity search(OrderSearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(keyword);
        activity.findViewById(R.id.btnSearch).performClick();
        return activity;
    }

    /**
     * The 机油 search covers the 16 copies, so its results have a second page. That page is refused
     * once, and 15 is the first page's row count given to the helper.
     */
    @Test
    public void searchFindsByProductAndANewKeywordReplacesTheResults() throws Exception {
        addOilOrders(16);
        final OrderSearchActivity activity = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        final RecyclerView results = list(activity.getWindow().getDecorView());
        TestBackend.refuseOnce(backend, "/api/order/getvorderlist", "2");
        search(activity, "机油");
        TestBackend.refusedPageIsAskedAgain(results, 15);

        // A new keyword replaces the list instead of adding to it: only V20240503001 matches 轮胎,
        // and the wait is for exactly one row.
        search(activity, "轮胎");
        TestBackend.idleUntil(() -> rows(results) == 1);
        assertEquals("V20240503001", text(row(results, 0), R.id.tvOrderSn));

        // an order without items, in the row that showed the tyres, shows no products
        Map<String, Object> bare = new HashMap<>(backend.find("vorders", "orderId", 3));
        // The copy of order 3 gets a unique orderSn, so searching for that number returns just
        // this order in row 0.
        bare.put("orderId", 99);
        bare.put("orderSn", "V777");
        bare.put("itemList", new ArrayList<>());
        backend.table("vorders").add(bare);
        search(activity, "V777");
        TestBackend.idleUntil(() -> "V777".equals(text(row(results, 0), R.id.tvOrderSn)));
        assertEquals(View.GONE, row(results, 0).findViewById(R.id.mRecyclerView).getVisibility());

        // A search with no match shows the toast and leaves an adapter with no items, so rows
        // reports 0 with no footer.
        search(activity, "没有这个");
        TestBackend.idleUntil(() -> "没有相关订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(results));
    }

    /**
     * Order 2 is found by its number and closed from the result row. The stored order must then be
     * in state 4 with a seller-close entry in its orderlogs.
     */
    @Test
    public void anUnpaidOrderIsClosedFromTheSearchResults() throws Exception {
        final OrderSearchActivity activity = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        final RecyclerView results = list(activity.getWindow().getDecorView());
        search(activity, "V20240502001");
        TestBackend.idleUntil(() -> rows(results) == 1);
        row(results, 0).findViewById(R.id.btnClose).performClick();
        confirm();
        TestBackend.idleUntil(() -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", BackendServer.text(backend.find("vorders", "orderId", 2).get("orderState")));
        List<?> logs = (List<?>) backend.find("vorders", "orderId", 2).get("orderlogs");
        assertTrue(logs.toString().contains("卖家关闭订单"));
    }
}
