/*
 * Drives the buyer's order screens through Robolectric against a back end that TestBackend starts,
 * and signs a buyer into, before each test and stops after it. Each test builds an activity, waits
 * on the UI through TestBackend.idleUntil, and clicks rows or buttons. It then checks the screen,
 * the toasts, the started intents and the order rows the back end holds. The helpers share one
 * pattern: find a page or row, wait until its views exist, then read or click them, because the
 * lists fill in only after their requests answer.
 */
package com.ralmerex.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.online.LoginActivity;
import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.util.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

/** Buyer orders: the state tabs, the search with its row actions, and the order detail. */
@RunWith(RobolectricTestRunner.class)
public class BuyerOrderTest {
    private BackendServer backend;
    /**
     * Kept so tearDown can destroy the activity. JUnit makes a new instance for each test, so this
     * is null in a test that builds its activity without storing it here, such as the refused-page
     * test.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.signIn(backend, "13800000002");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy(); // stops the payment countdown's timer
        }
        TestBackend.stop(backend);
    }

    /**
     * Switches the pager to a page and returns that page's list once its fragment has a view. The
     * tag follows the form FragmentPagerAdapter gives the fragments it adds, built from the
     * pager's view id and the position, as in "android:switcher:<id>:1" for page 1.
     */
    private RecyclerView tab(DistributorOrderActivity activity, final int position) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPurchar);
        pager.setCurrentItem(position);
        final String tag = "android:switcher:" + pager.getId() + ":" + position;
        // The fragment may not exist yet right after the switch, so the lookup is repeated until
        // it is found and has inflated its view.
        TestBackend.idleUntil(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null;
        });
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recyclerview);
    }

    /** Waits until the list shows this many data rows, the load-more footer aside. */
    private static void waitRows(final RecyclerView list, final int rows) throws Exception {
        // With rows above zero, the adapter count includes one footer item, so waitRows(list, 5)
        // waits for a count of 6. An empty list is expected to have no footer at all. Requiring a
        // view holder at position 0 keeps row() from getting null.
        TestBackend.idleUntil(() -> (rows == 0 ? list.getAdapter().getItemCount() == 0
                : list.getAdapter().getItemCount() == rows + 1 && list.findViewHolderForAdapterPosition(0) != null));
    }

    /**
     * Works only for rows that are laid out: findViewHolderForAdapterPosition returns null for the
     * others, and this line then throws a NullPointerException.
     */
    private static View row(RecyclerView list, int position, int viewId) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /**
     * Clicks the positive button of the most recently shown dialog, the confirmation that cancel
     * and confirm-receipt ask for.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads the order as the back end holds it, to check what a click changed on the server.
     */
    private Map<String, Object> order(int orderId) {
        return backend.find("orders", "orderId", orderId);
    }

    @Test
    public void tabsListOrdersByStateAndPayOpensThePayScreenWithTheServerAmount() throws Exception {
        controller = Robolectric.buildActivity(DistributorOrderActivity.class).setup();
        DistributorOrderActivity activity = (DistributorOrderActivity) controller.get();
        // The whole-list tab holds five orders of the signed-in buyer and the awaiting-payment tab
        // holds two of them, the first being order 1001.
        RecyclerView all = tab(activity, 0);
        waitRows(all, 5);
        RecyclerView paymentWait = tab(activity, 1);
        waitRows(paymentWait, 2);
        assertEquals("P20240601001", text(row(paymentWait, 0, R.id.tvOrderSn)));
        // the countdown of the unpaid order runs
        TestBackend.idleUntil(() -> row(paymentWait, 0, R.id.llRestTime).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(paymentWait, 0, R.id.btnLjfk).getVisibility());

        row(paymentWait, 0, R.id.btnLjfk).performClick();
        // peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity on
        // the next line still returns it.
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1001, pay.getIntExtra("orderId", 0));
        // The amount travels as a String extra, with 118 written as "118.0".
        assertEquals("118.0", pay.getStringExtra("orderAmount"));
    }

    @Test
    public void cancelInATabChangesTheOrderAndDropsItFromThatTab() throws Exception {
        controller = Robolectric.buildActivity(DistributorOrderActivity.class).setup();
        DistributorOrderActivity activity = (DistributorOrderActivity) controller.get();
        RecyclerView paymentWait = tab(activity, 1);
        waitRows(paymentWait, 2);
        // Cancelling asks for confirmation first. The back end then holds state 4 for the order,
        // and the tab reloads with one row fewer.
        row(paymentWait, 0, R.id.btnCancel).performClick();
        confirmDialog();
        TestBackend.idleUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", BackendServer.text(order(1001).get("orderState")));
        waitRows(paymentWait, 1);
    }

    @Test
    public void searchReplacesTheOldResultsAndConfirmsReceipt() throws Exception {
        controller = Robolectric.buildActivity(OrderSearchActivity.class).setup();
        OrderSearchActivity activity = (OrderSearchActivity) controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        TextView search = (TextView) activity.findViewById(R.id.etSearch);

        // With an empty keyword, the toast is read at once with no wait, so this check happens on
        // the click itself, before any request.
        activity.findViewById(R.id.btnSearch).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        search.setText("P2024");
        activity.findViewById(R.id.btnSearch).performClick();
        waitRows(list, 5);
        // a new keyword shows its own results, not the old ones plus these
        search.setText("P20240603");
        activity.findViewById(R.id.btnSearch).performClick();
        waitRows(list, 1);
        assertEquals(View.VISIBLE, row(list, 0, R.id.btnConfirm).getVisibility());

        row(list, 0, R.id.btnConfirm).performClick();
        confirmDialog();
        TestBackend.idleUntil(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", BackendServer.text(order(1003).get("orderState")));
        // The confirmed row keeps its place, but its state text is refreshed; row() is called
        // again on each check because the holder may be rebound.
        TestBackend.idleUntil(() -> "已完成".equals(text(row(list, 0, R.id.tvOrderState))));

        // no result: the old rows go away
        search.setText("不存在的订单");
        activity.findViewById(R.id.btnSearch).performClick();
        // Zero rows means the adapter count itself is 0, so the footer is gone too.
        waitRows(list, 0);
        assertEquals("没有相关订单", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedNextPageOfSearchResultsIsAskedForAgain() throws Exception {
        // Copying order 1001 through copies, with 16 as its count, gives the keyword matches for
        // more than one page. The back end refuses the second page request once, and the helper
        // checks that the list asks for that page again.
        TestBackend.copies(backend, "orders", "orderId", 1001, 16);
        TestBackend.refuseOnce(backend, "/api/order/getbuylist", "2");
        OrderSearchActivity activity = (OrderSearchActivity) Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.etSearch)).setText("P2024");
        activity.findViewById(R.id.btnSearch).performClick();
        TestBackend.refusedPageIsAskedAgain((RecyclerView) activity.findViewById(R.id.recyclerview), 15);
    }

    @Test
    public void searchRowOpensTheDetailAndTheAfterSale() throws Exception {
        controller = Robolectric.buildActivity(OrderSearchActivity.class).setup();
        OrderSearchActivity activity = (OrderSearchActivity) controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        ((TextView) activity.findViewById(R.id.etSearch)).setText("雨刮");
        activity.findViewById(R.id.btnSearch).performClick();
        waitRows(list, 1);
        // The row click starts the detail at once, so the intent is read without waiting.
        row(list, 0, R.id.llItemOrder).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1004, detail.getIntExtra("orderId", 0));

        RecyclerView items = (RecyclerView) row(list, 0, R.id.mRecyclerView);
        // The nested item list gets no layout pass from the test, so it is measured and laid out
        // by hand. RecyclerView makes view holders only during layout, so without this the holder
        // at position 0 would be null.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnApplyRefund).performClick();
        Intent afterSale = shadowOf(activity).getNextStartedActivity();
        assertEquals(10041, afterSale.getIntExtra("oitemId", 0));
        // its after-sale waits for the goods: the after-sale screen leads on to the return shipment of that item
        com.ralmerex.home.AfterSalesActivity afterSales = Robolectric.buildActivity(com.ralmerex.home.AfterSalesActivity.class, afterSale).setup().get();
        TestBackend.idleUntil(afterSales::isFinishing);
        Intent send = shadowOf(afterSales).getNextStartedActivity();
        assertEquals(RefundSendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(10041, send.getIntExtra("oitemId", 0));
    }

    @Test
    public void detailShowsTheOrderAndConfirmsReceipt() throws Exception {
        // Order 1003 awaits receipt, so the detail shows the confirm-receipt action. After
        // confirming, the state text changes and the bottom action bar is hidden.
        controller = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("orderId", 1003)).setup();
        OrderInfoActivity activity = (OrderInfoActivity) controller.get();
        TestBackend.idleUntil(() -> "待收货".equals(text(activity.findViewById(R.id.tvOrderStateDesc))));
        assertEquals("P20240603001", text(activity.findViewById(R.id.tvOrderSn)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDeliver).getVisibility());
        activity.findViewById(R.id.tvDeliver).performClick();
        confirmDialog();
        TestBackend.idleUntil(() -> "已完成".equals(text(activity.findViewById(R.id.tvOrderStateDesc))));
        assertEquals(View.GONE, activity.findViewById(R.id.llBottom).getVisibility());
    }

    @Test
    public void detailOfAnUnknownOrderClosesWithTheServerMessage() throws Exception {
        // No order 9999 exists in the data, so the detail closes itself and leaves the server's
        // message as the latest toast.
        controller = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("orderId", 9999)).setup();
        TestBackend.idleUntil(() -> controller.get().isFinishing());
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredSignInLeadsToLogin() throws Exception {
        // The stored token is replaced before the activity starts, so the first list request of
        // tab 0 is the one refused. The test accepts either a null or an empty token as signed
        // out.
        TokenManager.saveToken("expired");
        controller = Robolectric.buildActivity(DistributorOrderActivity.class).setup();
        DistributorOrderActivity activity = (DistributorOrderActivity) controller.get();
        tab(activity, 0);
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TokenManager.getToken() == null || TokenManager.getToken().isEmpty());
    }
}
