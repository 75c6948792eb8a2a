/*
 * Robolectric tests for the order detail screen (OrderInfoActivity) and the screens it starts:
 * shipping, address editing and price changes. detail builds the screen for an orderId and waits
 * until either the order number is shown or the screen is finishing, so the same helper serves
 * known and unknown orders. Activities started by a screen are read from the shadow's started
 * intents and then built by the test from those intents. Assertions check the stored "vorders" row
 * through order(), the clipboard and the broadcasts recorded on the application.
 */
package com.ralmerex.miniprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.set.SelectRegionActivity;
import com.ralmerex.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import backend.BackendServer;

/** The order detail and the screens it starts: ship, edit the address, change the prices. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {
    /**
     * Started in setUp and stopped in tearDown for each test. It is shared by the helpers and the
     * assertions.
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

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The wait also ends when the activity is finishing, because an unknown order closes the
     * screen and never fills tvOrderSn. Without that, detail(999) would never reach its
     * assertions.
     */
    private OrderInfoActivity detail(final int orderId) throws Exception {
        final OrderInfoActivity activity = Robolectric.buildActivity(OrderInfoActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        TestBackend.idleUntil(() -> !text(activity.getWindow().getDecorView(), R.id.tvOrderSn).isEmpty() || activity.isFinishing());
        return activity;
    }

    /**
     * Reads the order from the backend by id. markingPaidOfflineMovesTheOrderToShipping writes
     * orderState into the returned map to move the stored order into another state.
     */
    private Map<String, Object> order(int orderId) {
        return backend.find("vorders", "orderId", orderId);
    }

    @Test
    public void detailShowsTheOrderAndCopiesItsNumber() throws Exception {
        // Order 1 is unpaid. The detail offers marking it paid but not shipping, totals ￥518.00
        // and lists one item. The copy button puts its order number on the clipboard.
        OrderInfoActivity activity = detail(1);
        View root = activity.getWindow().getDecorView();
        assertEquals("V20240501001", text(root, R.id.tvOrderSn));
        assertEquals("￥518.00", text(root, R.id.tvTotalAmount));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnSetPayed).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btnDeliver).getVisibility());
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        root.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("V20240501001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anUnknownOrderShowsTheServersMessageAndCloses() throws Exception {
        // 999 is not in the store. The server's message is shown as a toast and the screen
        // finishes.
        OrderInfoActivity activity = detail(999);
        assertTrue(activity.isFinishing());
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markingPaidOfflineMovesTheOrderToShipping() throws Exception {
        // After the offline payment is confirmed, the stored order is in state 1 with payment type
        // 线下付款. The screen swaps the pay button for the ship button and shows two log entries.
        final OrderInfoActivity activity = detail(1);
        final View root = activity.getWindow().getDecorView();
        root.findViewById(R.id.btnSetPayed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        TestBackend.idleUntil(() -> root.findViewById(R.id.btnDeliver).getVisibility() == View.VISIBLE);
        assertEquals("1", BackendServer.text(order(1).get("orderState")));
        assertEquals("线下付款", order(1).get("paymentTypeDesc"));
        assertEquals(View.GONE, root.findViewById(R.id.btnSetPayed).getVisibility());
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.logRecyclerview)).getAdapter().getItemCount());

        // a second try is refused by the server
        order(1).put("orderState", 2);
        activity.findViewById(R.id.btnSetPayed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        TestBackend.idleUntil(() -> "只有待付款的订单可以设置为已付款".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shippingFromTheDetailUsesTheMiniProgramShipScreen() throws Exception {
        // Order 3 can be shipped. The ship button starts DeliverGoodsActivity, and the test builds
        // that screen from the started intent.
        OrderInfoActivity info = detail(3);
        info.findViewById(R.id.btnDeliver).performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(DeliverGoodsActivity.class.getName(), started.getComponent().getClassName());

        final DeliverGoodsActivity deliver = Robolectric.buildActivity(DeliverGoodsActivity.class, started).setup().get();
        deliver.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no courier shows the prompt at once, with no wait, so the check happens
        // before any request.
        assertEquals("请输入物流公司", ShadowToast.getTextOfLatestToast());
        ((EditText) deliver.findViewById(R.id.etExpressName)).setText("顺丰速运");
        ((EditText) deliver.findViewById(R.id.etExpressSn)).setText("SF2000001");
        deliver.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(deliver::isFinishing);
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        // A successful shipment stores state 2 and the tracking number, finishes the screen and
        // sends the ACTION_SELL_DELIVER_WAIT broadcast.
        assertEquals("2", BackendServer.text(order(3).get("orderState")));
        assertEquals("SF2000001", order(3).get("shippingSn"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "czy.ACTION_SELL_DELIVER_WAIT".equals(intent.getAction())));
    }

    @Test
    public void anEditedAddressIsSavedShownAndCopied() throws Exception {
        OrderInfoActivity info = detail(1);
        info.findViewById(R.id.btnEditAddress).performClick();
        // The edit screen is started for a result, so it is read with
        // getNextStartedActivityForResult, and that intent is later passed back to receiveResult.
        Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
        ActivityController<ModifyOrderAddressActivity> controller = Robolectric.buildActivity(ModifyOrderAddressActivity.class, started).setup();
        final ModifyOrderAddressActivity edit = controller.get();
        assertEquals("王五", text(edit.getWindow().getDecorView(), R.id.etRealName));

        // the region comes back from the region pickers into the same screen
        edit.findViewById(R.id.rlAddress).performClick();
        // The region row starts SelectRegionActivity with flag -666. The picked region is then
        // delivered to the running edit screen with newIntent, and the screen shows province, city
        // and region joined.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(SelectRegionActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(-666, pick.getIntExtra("flag", 0));
        controller.newIntent(new Intent().putExtra("provinceName", "浙江省").putExtra("cityName", "杭州市")
                .putExtra("regionName", "西湖区").putExtra("regionId", 111));
        assertEquals("浙江省杭州市西湖区", text(edit.getWindow().getDecorView(), R.id.tvAddress));

        ((EditText) edit.findViewById(R.id.etMobile)).setText("1390000");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.etRealName)).setText("钱七");
        ((EditText) edit.findViewById(R.id.etMobile)).setText("13900000009");
        // A valid save stores the new name and the joined region, finishes the screen and sets
        // result code 1.
        edit.findViewById(R.id.btnSave).performClick();
        TestBackend.idleUntil(edit::isFinishing);
        assertEquals("钱七", order(1).get("shipName"));
        assertEquals("浙江省杭州市西湖区", order(1).get("regionFull"));
        assertEquals(1, shadowOf(edit).getResultCode());

        // The edit screen's result is handed back to the detail with the request intent and code
        // 1. The detail then shows the new receiver, and the copied address begins with it.
        shadowOf(info).receiveResult(started, 1, shadowOf(edit).getResultIntent());
        assertEquals("收货人：钱七", text(info.getWindow().getDecorView(), R.id.tvShipName));
        info.findViewById(R.id.btnCopyAddress).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("收货人：钱七"));
    }

    @Test
    public void changedItemPricesAreSavedAndTheTotalRecomputed() throws Exception {
        // The intent is built from stored order 2 turned into a GoodsOrder, with the extras the
        // price screen reads: orderSn, totalNum, productAmount taken from totalAmount, and the
        // items as parcelables.
        GoodsOrder order = JsonUtils.fromJson(order(2), GoodsOrder.class);
        Intent intent = new Intent().putExtra("orderId", 2).putExtra("orderSn", order.getOrderSn())
                .putExtra("totalNum", order.getTotalNum()).putExtra("productAmount", order.getTotalAmount())
                .putParcelableArrayListExtra("itemList", new ArrayList<>(order.getItemList()));
        final ModifyPriceActivity activity = Robolectric.buildActivity(ModifyPriceActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerview);
        // The list is laid out at a fixed size so the first item's view holder exists and its
        // price field can be edited.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        ((EditText) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.etPrice)).setText("30");
        ((EditText) activity.findViewById(R.id.etExplain)).setText("老客户优惠");
        activity.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals("价格修改成功", ShadowToast.getTextOfLatestToast());
        // After the first item's price is set to 30 and the change is submitted, the stored total
        // becomes 119.0, the orderlogs hold the explanation text and ACTION_SELL_PAYMENT_WAIT is
        // broadcast.
        assertEquals(119.0, (Double) order(2).get("totalAmount"), 0.001);
        assertTrue(order(2).get("orderlogs").toString().contains("老客户优惠"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "czy.ACTION_SELL_PAYMENT_WAIT".equals(sent.getAction())));
    }
}
