/*
 * Runs the buyer's order and after-sale screens against a local back end, signed in as buyer
 * 13800000002, and checks both what the screens show and what the back end's tables hold
 * afterwards. Helpers wait for list rows counted without the trailing footer row, lay a list out
 * large enough that rows get view holders, and reread refund 11 so each check sees its latest
 * state. Several tests swap an endpoint's handler with backend.route to refuse, empty or garble
 * answers and then check that the screens recover.
 */
package com.ralmerex.distributor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.home.AfterSalesActivity;
import com.ralmerex.home.RaiseProductActivity;
import com.ralmerex.home.RerunGoodsActivity;
import com.ralmerex.miniprogram.ProgramRefundActivity;
import com.ralmerex.product.ProductInfoActivity;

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
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Distribution orders, the buyer's after-sales (the application, the return shipment), and the pre-sale list. */
@RunWith(RobolectricTestRunner.class)
public class BuyerAfterSaleTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Saves a token for this member, so every screen starts already signed in as the buyer.
        TestBackend.signIn(backend, "13800000002");
    }

    @After
    public void tearDown() {
        // Cancels requests still queued, so late answers do not reach the next test's screens.
        TestBackend.stop(backend);
    }

    private static void waitRows(final RecyclerView list, final int rows) throws Exception {
        // Item count is rows plus one footer row; a holder at position 0 shows the list has been
        // laid out, so row lookups can succeed.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == rows + 1 && list.findViewHolderForAdapterPosition(0) != null);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Map<String, Object> refund() {
        // Read anew on each call, so assertions after a submit see the back end's updated row.
        return backend.find("vrefunds", "refundId", 11);
    }

    /** The row's view, after laying the list out tall enough to hold every row. */
    private static View row(RecyclerView list, int position, int viewId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        // A row that was never laid out has no holder, and this call would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    @Test
    public void buyerAppliesForAnAfterSaleOfACompletedItemThatTheSellerFindsToReview() throws Exception {
        // 我的订单, tab 全部: the completed order P20240604001 (fourth row), its second item
        DistributorOrderActivity orders = Robolectric.buildActivity(DistributorOrderActivity.class).setup().get();
        ViewPager pager = (ViewPager) orders.findViewById(R.id.vpPurchar);
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>, so this is the first tab.
        Fragment all = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        RecyclerView list = (RecyclerView) all.getView().findViewById(R.id.recyclerview);
        // More than four items guarantees that row index 3 exists.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() > 4);
        assertEquals("P20240604001", text(row(list, 3, R.id.tvOrderSn)));
        RecyclerView items = (RecyclerView) row(list, 3, R.id.mRecyclerView);
        assertEquals(View.VISIBLE, row(items, 1, R.id.btnApplyRefund).getVisibility());
        row(items, 1, R.id.btnApplyRefund).performClick();
        Intent apply = shadowOf(orders).getNextStartedActivity();
        assertEquals(AfterSalesActivity.class.getName(), apply.getComponent().getClassName());

        AfterSalesActivity form = Robolectric.buildActivity(AfterSalesActivity.class, apply).setup().get();
        TestBackend.idleUntil(() -> form.findViewById(R.id.btnSubmit) != null && form.findViewById(R.id.btnSubmit).isShown());
        ((TextView) form.findViewById(R.id.etRefundAmount)).setText("45");
        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting with an amount but no reason is stopped on the form, which stays open.
        assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.etRefundReason)).setText("尺寸不合适");
        form.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(form::isFinishing);
        assertEquals("申请成功，等待卖家审核", ShadowToast.getTextOfLatestToast());
        // the order list hears of it: the item shows the state and no longer offers 申请售后
        TestBackend.idleUntil(() -> "待审核".equals(text(row((RecyclerView) row(list, 3, R.id.mRecyclerView), 1, R.id.tvRefundState))));
        assertEquals(View.GONE, row((RecyclerView) row(list, 3, R.id.mRecyclerView), 1, R.id.btnApplyRefund).getVisibility());

        RefundActivity refunds = Robolectric.buildActivity(RefundActivity.class).setup().get();
        RecyclerView refundList = (RecyclerView) refunds.findViewById(R.id.recyclerview);
        // Two refund rows: the new application first, above the refund already in the default
        // data.
        waitRows(refundList, 2);
        assertEquals("待审核", text(row(refundList, 0, R.id.tvRefundStateDesc)));
        assertEquals("空气滤芯  x1", text(row(refundList, 0, R.id.tvProductName)));

        // the seller of the order finds it awaiting review
        TestBackend.signIn(backend, "13800000001");
        ProgramRefundActivity seller = Robolectric.buildActivity(ProgramRefundActivity.class).setup().get();
        RecyclerView sellerList = (RecyclerView) seller.findViewById(R.id.recyclerview);
        // Every row of the vrefunds table, the new one included, plus the footer.
        TestBackend.idleUntil(() -> sellerList.getAdapter().getItemCount() == backend.table("vrefunds").size() + 1);
        assertEquals("订单编号：P20240604001", text(row(sellerList, 0, R.id.tvOrderSn)));
        // The amount of 45 typed on the form comes back formatted with two decimals.
        assertEquals("退款金额：￥45.00", text(row(sellerList, 0, R.id.tvRefundAmount)));
        assertEquals(View.VISIBLE, row(sellerList, 0, R.id.btnAfterExamine).getVisibility());
    }

    @Test
    public void distributionSearchOpensTheDetailWhoseOrderNumberCanBeCopied() throws Exception {
        DistributionOrderSearchActivity search = Robolectric.buildActivity(DistributionOrderSearchActivity.class).setup().get();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerview);
        ((TextView) search.findViewById(R.id.etSearch)).setText("D2024");
        search.findViewById(R.id.btnSearch).performClick();
        waitRows(list, 3);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(DistributionOrderInfoActivity.class.getName(), detail.getComponent().getClassName());

        DistributionOrderInfoActivity info = Robolectric.buildActivity(DistributionOrderInfoActivity.class, detail).setup().get();
        // The expected number comes from the back end row for the orderId the intent carries, not
        // from a fixed string.
        String orderSn = BackendServer.text(backend.find("distributionOrders", "orderId", detail.getIntExtra("orderId", 0)).get("orderSn"));
        TestBackend.idleUntil(() -> orderSn.equals(text(info.findViewById(R.id.tvOrderSn))));
        assertEquals("免运费", text(info.findViewById(R.id.tvShipCost)));
        assertEquals("快递配送", text(info.findViewById(R.id.tvShippingTypeDesc)));
        assertEquals("在线支付", text(info.findViewById(R.id.tvPayType)));
        info.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must place exactly that order number as the clip's first item.
        assertEquals(orderSn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void refundListOpensTheProductAndRefreshesAfterTheReturnShipment() throws Exception {
        RefundActivity refunds = Robolectric.buildActivity(RefundActivity.class).setup().get();
        RecyclerView list = (RecyclerView) refunds.findViewById(R.id.recyclerview);
        // The buyer starts with a single refund, waiting for the goods to be sent back.
        waitRows(list, 1);
        assertEquals("待买家退货", text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvRefundStateDesc)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent product = shadowOf(refunds).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        // Tapping a refund row opens the product of its item, here product 103.
        assertEquals(103, product.getIntExtra("productId", 0));

        // The send form is opened directly with the item id of the refund to ship.
        RefundSendActivity send = Robolectric.buildActivity(RefundSendActivity.class, new Intent().putExtra("oitemId", 10041)).setup().get();
        TestBackend.idleUntil(() -> "R20240611".equals(text(send.findViewById(R.id.tvRefundSn))));
        send.findViewById(R.id.btnSubmit).performClick();
        // Submitting before filling the courier is stopped with a prompt.
        assertEquals("请输入物流公司", ShadowToast.getTextOfLatestToast());
        ((TextView) send.findViewById(R.id.etExpressName)).setText("顺丰速运");
        ((TextView) send.findViewById(R.id.etExpressSn)).setText("SF0001");
        send.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(send::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // After the shipment the back end row moves to state 2 and keeps the tracking number.
        assertEquals("2", BackendServer.text(refund().get("refundState")));
        assertEquals("SF0001", refund().get("expressSn"));
        // the list hears of it and shows the new state
        TestBackend.idleUntil(() -> "待卖家收货".equals(text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvRefundStateDesc))));
    }

    @Test
    public void aRefusedOrEmptyNextPageOfRefundsIsAskedForAgain() throws Exception {
        final List<Map<String, Object>> refunds = new ArrayList<>();
        // Seventeen copies of refund 11 with ids 100 to 116: one full page of 15 and a second page
        // of 2.
        for (int i = 0; i < 17; i++) {
            Map<String, Object> copy = new LinkedHashMap<>(refund());
            copy.put("refundId", 100 + i);
            refunds.add(copy);
        }
        final List<String> asked = new ArrayList<>();
        backend.route("/api/order/getrefundlistforbuyer", call -> {
            asked.add(call.param("pageIndex"));
            // The second request is refused with success false, the third gets an empty body, and
            // every other request is paged normally.
            if (asked.size() == 2) {
                throw new BackendServer.Fail("服务繁忙");
            } else if (asked.size() == 3) {
                return new BackendServer.Raw(new byte[0]);
            }
            return BackendServer.page(refunds, call);
        });
        RefundActivity activity = Robolectric.buildActivity(RefundActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Fifteen rows is the first page; the footer sits at position 15.
        waitRows(list, 15);
        row(list, 15, R.id.tvRefundStateDesc); // the footer asks for page 2: refused, then answered with nothing
        // Wait until the refused page 2 leaves the footer offering to retry.
        TestBackend.idleUntil(() -> TestBackend.footerOffersRetry(list));
        list.findViewHolderForAdapterPosition(15).itemView.performClick();
        // The retry got the empty answer, which must again leave a retry footer rather than ending
        // the list.
        TestBackend.idleUntil(() -> asked.size() == 3 && TestBackend.footerOffersRetry(list));
        list.findViewHolderForAdapterPosition(15).itemView.performClick();
        waitRows(list, 17);
        // Trace: page 1, refused page 2, empty page 2, then page 2 with rows 16 and 17; a failure
        // never advances the page index.
        assertEquals(Arrays.asList("1", "2", "2", "2"), asked);
    }

    @Test
    public void aDetailAnsweredWithAPageThatIsNoAnswerClosesWithAMessage() throws Exception {
        // Every detail request now gets an HTML body instead of the expected JSON.
        backend.route("/api/order/getbuydetail", call -> new BackendServer.Raw("<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8)));
        DistributionOrderInfoActivity info = Robolectric.buildActivity(DistributionOrderInfoActivity.class, new Intent().putExtra("orderId", 201)).setup().get();
        TestBackend.idleUntil(info::isFinishing);
        // Such an answer closes the detail screen with the generic data_fail message.
        assertEquals(info.getString(R.string.data_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returnShipmentUsesTheChosenCourier() throws Exception {
        RerunGoodsActivity activity = Robolectric.buildActivity(RerunGoodsActivity.class, new Intent().putExtra("return_id", "11")).setup().get();
        // The form is ready once the default courier shows.
        TestBackend.idleUntil(() -> "顺丰速运".equals(text(activity.findViewById(R.id.tvDelycorp))));
        activity.findViewById(R.id.rlDelycorp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView couriers = (ListView) dialog.findViewById(R.id.listView);
        // Picks the second entry of the courier dialog, which the field then shows.
        couriers.performItemClick(null, 1, 1);
        assertEquals("中通快递", text(activity.findViewById(R.id.tvDelycorp)));

        activity.findViewById(R.id.btnSubmit).performClick();
        // A missing tracking number is stopped with a prompt.
        assertEquals("请输入物流单号", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.etLogisno)).setText("ZT0002");
        activity.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals("中通快递", refund().get("expressName"));
        // The back end row records the chosen courier, not the one first shown, and moves to state
        // 2.
        assertEquals("2", BackendServer.text(refund().get("refundState")));
        // a second shipment of the same return is refused with the server's reason
        RerunGoodsActivity again = Robolectric.buildActivity(RerunGoodsActivity.class, new Intent().putExtra("return_id", "11")).setup().get();
        TestBackend.idleUntil(() -> "顺丰速运".equals(text(again.findViewById(R.id.tvDelycorp))));
        ((TextView) again.findViewById(R.id.etLogisno)).setText("ZT0003");
        again.findViewById(R.id.btnSubmit).performClick();
        // State 2 is no longer awaiting a return, so the server refuses and its reason is shown as
        // the toast.
        TestBackend.idleUntil(() -> "该售后单不是待退货状态".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void presaleListPagesToTheEndAndOpensTheProduct() throws Exception {
        // Fifteen extra products, ids 300 to 314, so with the two already present there are 17: a
        // full first page of 15 and two more.
        for (int i = 0; i < 15; i++) {
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("productId", 300 + i);
            product.put("productName", "众筹商品" + i);
            backend.table("presaleProducts").add(product);
        }
        RaiseProductActivity activity = Robolectric.buildActivity(RaiseProductActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Fifteen rows plus the footer: the first page only.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 16);
        // page 2 answered with a failure empties the list; a tap on the empty page starts again at page 1
        final int[] failures = {1};
        // A one-element array lets the handler lambda count down, so only the first page-2 request
        // is refused.
        backend.route("/api/product/getpresaleproductlist", call -> {
            if ("2".equals(call.param("pageIndex")) && failures[0]-- > 0) {
                throw new BackendServer.Fail("服务繁忙");
            }
            return BackendServer.page(backend.table("presaleProducts"), call);
        });
        list.scrollToPosition(15);
        // The empty page is the third child of tvError's grandparent view in this layout.
        View emptyPage = ((android.view.ViewGroup) activity.findViewById(R.id.tvError).getParent().getParent()).getChildAt(2);
        TestBackend.idleUntil(emptyPage::isShown);
        emptyPage.performClick();
        // After the tap the list starts again from page 1, back to 15 rows and the footer.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 16);
        // the footer asks for page 2, which holds the last two products and ends the paging
        list.scrollToPosition(15);
        // Seventeen rows plus the footer once page 2 is added.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 18);
        TestBackend.idleUntil(() -> "已经加载完全部商品".equals(ShadowToast.getTextOfLatestToast()));
        list.scrollToPosition(0);
        TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 is product 201 from the default data, not one of those added above.
        assertEquals(201, shadowOf(activity).getNextStartedActivity().getIntExtra("productId", 0));
    }

    @Test
    public void presaleListShowsTheErrorPageWhenTheServerIsDown() throws Exception {
        // With the back end stopped, the first load fails and the error page appears.
        backend.stop();
        RaiseProductActivity activity = Robolectric.buildActivity(RaiseProductActivity.class).setup().get();
        View errorPage = (View) activity.findViewById(R.id.tvError).getParent();
        TestBackend.idleUntil(() -> errorPage.getVisibility() == View.VISIBLE);
        // a tap on the error page loads again
        backend = TestBackend.start();
        TestBackend.signIn(backend, "13800000002");
        errorPage.performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The default presale list: two products plus the footer.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }
}
