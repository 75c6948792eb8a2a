/*
 * Checks the seller's order detail and the screens it opens, each built directly with an intent
 * carrying the order id and checked against the backend's vorders table. The detail helper waits
 * until the order has loaded or the screen is closing, which lets one helper serve both a real
 * order and an unknown one. Other tests drive the shipping, address and price screens through
 * their validation toasts to a successful save, then confirm the stored fields and the result
 * returned to the caller.
 */
package com.ralmerex.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.model.ItemGoods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

/** The seller's order detail and the screens it opens: mark paid offline, ship, edit the address, modify prices. */
@RunWith(RobolectricTestRunner.class)
public class SellerOrderDetailTest {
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

    private String state(int orderId) {
        // Order state as a string, so checks compare with "1", "2" and so on.
        return BackendServer.text(backend.find("vorders", "orderId", orderId).get("orderState"));
    }

    /**
     * Opens the detail screen for one order and blocks until it is ready to inspect.
     */
    private OrderInfoActivity detail(int orderId) throws Exception {
        final OrderInfoActivity activity = Robolectric.buildActivity(OrderInfoActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        // Either the order number has been filled in or the screen is finishing; the second case
        // is how an unknown order ends, so without it the wait could not succeed for order 99.
        TestBackend.idleUntil(() -> ((TextView) activity.findViewById(R.id.tvOrderSn)).length() > 0 || activity.isFinishing());
        return activity;
    }

    /**
     * Reads a TextView's current text as a plain string.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheOrderCopiesItsNumberAndMarksItPaidOffline() throws Exception {
        final OrderInfoActivity activity = detail(1);
        assertEquals("V20240501001", ((TextView) activity.findViewById(R.id.tvOrderSn)).getText().toString());
        // The detail's log list holds one entry for order 1.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.logRecyclerview)).getAdapter().getItemCount());
        activity.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("V20240501001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("免运费", text(activity, R.id.tvShipCost));
        assertEquals("快递配送", text(activity, R.id.tvShippingTypeDesc));
        // a second load of an unpaid order starts the countdown again with a new task, from the time left at the held deadline
        backend.find("vorders", "orderId", 1).put("payDeadline", System.currentTimeMillis() + (5400 + 30) * 1000L);
        // Reload after moving the deadline to now + 5430 s, i.e. 1 h 30 min 30 s ahead, which the
        // countdown shows as hour "01" and minutes "30".
        activity.loadData();
        TestBackend.idleUntil(() -> "30".equals(text(activity, R.id.tvMin)));
        assertEquals("01", text(activity, R.id.tvHour));
        activity.findViewById(R.id.btnSetPayed).performClick();
        // Marking as paid asks for confirmation, accepted here before the request is sent.
        SupplierTestSupport.confirm();
        TestBackend.idleUntil(() -> "已设置为已付款".equals(ShadowToast.getTextOfLatestToast()));
        // State "1" is the paid state; the detail then reloads and shows the awaiting-shipment
        // label, after which the ship button opens DeliverGoodsActivity.
        assertEquals("1", state(1));
        TestBackend.idleUntil(() -> ((TextView) activity.findViewById(R.id.tvOrderStateDesc)).getText().toString().equals("待发货"));
        activity.findViewById(R.id.btnDeliver).performClick();
        assertEquals(DeliverGoodsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownOrderClosesTheDetailWithTheServersMessage() throws Exception {
        OrderInfoActivity activity = detail(99);
        assertTrue(activity.isFinishing());
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shippingNeedsBothFieldsAndMovesTheOrderToAwaitingReceipt() throws Exception {
        // Order 3 is the seeded order awaiting shipment.
        final DeliverGoodsActivity activity = Robolectric.buildActivity(DeliverGoodsActivity.class,
                new Intent().putExtra("orderId", 3)).setup().get();
        // Submitting with both fields empty stops at the courier-name prompt.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入物流公司", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etExpressName)).setText("顺丰速运");
        ((EditText) activity.findViewById(R.id.etExpressSn)).setText("SF123");
        activity.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(() -> activity.isFinishing());
        // Shipping moves the order to state "2" and stores the tracking number on it.
        assertEquals("2", state(3));
        assertEquals("SF123", backend.find("vorders", "orderId", 3).get("shippingSn"));
    }

    @Test
    public void editingTheAddressSavesItAndReturnsTheNewValues() throws Exception {
        // The extras prefill the form; the mobile "139" is too short, so the first save is
        // rejected.
        final ModifyOrderAddressActivity activity = Robolectric.buildActivity(ModifyOrderAddressActivity.class, new Intent()
                .putExtra("orderId", 1).putExtra("regionId", 110101).putExtra("shipName", "王五").putExtra("shipMobile", "139")
                .putExtra("shipAddress", "示例路1号").putExtra("regionFull", "北京市北京市东城区")).setup().get();
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etMobile)).setText("13911112222");
        ((EditText) activity.findViewById(R.id.etAddr)).setText("新地址2号");
        activity.findViewById(R.id.btnSave).performClick();
        TestBackend.idleUntil(() -> activity.isFinishing());
        // Result code 1 and the new address in the result intent let the calling detail screen
        // show the edit without reloading.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("新地址2号", shadowOf(activity).getResultIntent().getStringExtra("shipAddress"));
        assertEquals("13911112222", backend.find("vorders", "orderId", 1).get("shipMobile"));
    }

    @Test
    public void modifiedPricesAreSavedAndTheAmountsRecomputed() throws Exception {
        // Round-trips the stored item list through JSON to build ItemGoods objects that can travel
        // as a parcelable list extra.
        ItemGoods[] items = BackendServer.GSON.fromJson(BackendServer.GSON.toJson(backend.find("vorders", "orderId", 2).get("itemList")), ItemGoods[].class);
        final ModifyPriceActivity activity = Robolectric.buildActivity(ModifyPriceActivity.class, new Intent().putExtra("orderId", 2)
                .putExtra("orderSn", "V20240502001").putExtra("totalNum", 2).putExtra("productAmount", 127.0)
                .putParcelableArrayListExtra("itemList", new ArrayList<>(Arrays.asList(items)))).setup().get();
        // Each row of this list carries an editable price for one item of order 2.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerview);
        ((EditText) SupplierTestSupport.row(list, 0).findViewById(R.id.etPrice)).setText("30.5");
        // a lone decimal point, as typed first, is no price yet
        ((EditText) SupplierTestSupport.row(list, 1).findViewById(R.id.etPrice)).setText(".");
        ((EditText) SupplierTestSupport.row(list, 1).findViewById(R.id.etPrice)).setText("0");
        activity.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The second item's price of 0 blocks the submit with this toast.
        assertEquals("商品价格必须大于0", ShadowToast.getTextOfLatestToast());
        ((EditText) SupplierTestSupport.row(list, 1).findViewById(R.id.etPrice)).setText("80");
        activity.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(() -> activity.isFinishing());
        Map<String, Object> order = backend.find("vorders", "orderId", 2);
        // 30.5 + 80 = 110.5, and the total equals the product amount for this order.
        assertEquals("110.5", BackendServer.text(order.get("productAmount")));
        assertEquals("110.5", BackendServer.text(order.get("totalAmount")));
    }
}
