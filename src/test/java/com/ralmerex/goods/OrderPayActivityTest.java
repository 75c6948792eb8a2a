/*
 * Opens the order payment screen for orders of the signed-in buyer, pays them in each offered way,
 * and checks the intents started, the toasts, and the order and member rows the back end holds.
 * The order helper adds a row awaiting payment and returns that same map. Later changes by the
 * server, and changes the test makes before opening the screen, therefore show through that one
 * object. open waits for the page to load, and the password, start and toast helpers then wait on
 * the dialog, the started intents and the toasts in turn. The payment libraries are switched from
 * unpaid to paid through their setPaid flags.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.TestBackend;
import com.example.online.wxapi.WXPayEntryActivity;
import com.ralmerex.distributor.DistributorOrderActivity;
import com.ralmerex.order.PaySuccessActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendServer;

/** Paying an order by each way, against the back-end stand-in, and the screens after it. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {
    private BackendServer backend;
    /**
     * Owner written into each order that order() adds. A test that signs in another buyer sets
     * this first so the new order belongs to that buyer. JUnit resets it to 2 for each test.
     */
    private int memberId = 2;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.signIn(backend, "13800000002");
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    /** An order awaiting payment of the signed-in buyer. */
    private Map<String, Object> order(int orderId, double amount) {
        // The map is added to the back end's table as it is, so the map returned is the row
        // itself.
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        order.put("memberId", memberId);
        order.put("orderState", 0);
        order.put("orderAmount", amount);
        backend.table("orders").add(order);
        return order;
    }

    /** Opens the payment screen as the order list does and waits for the page to load. */
    private OrderPayActivity open(int orderId, String amount) throws Exception {
        // The orderId and the amount String are the extras the order list puts on its pay intent.
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("orderAmount", amount);
        final OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        final TextView price = (TextView) activity.findViewById(R.id.tvPrice);
        // The wait ends once the price is shown and reads anything but the passed amount with a 0
        // appended. For "118.0", that is any text except "￥118.00"; the loaded page shows the
        // server's figure, such as "￥7000.0" for the part-paid order below.
        TestBackend.idleUntil(() -> price.isShown() && !price.getText().toString().equals("￥" + amount + "0"));
        return activity;
    }

    /**
     * Depth-first search in child order; returns the first EditText found, or null when the tree
     * has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The pay-password field is found by type. No button is clicked after typing, so the tests
     * expect entering the password alone to submit the payment.
     */
    private static void typePayPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(password);
    }

    private static Intent waitForStart(final Activity activity) throws Exception {
        // A one-element array carries the intent out of the lambda, whose captured locals must be
        // effectively final. getNextStartedActivity removes what it returns, so each started
        // intent is seen once.
        final Intent[] started = new Intent[1];
        TestBackend.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void waitForToast(final String text) throws Exception {
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void balancePaysTheOrderAndOpensPaySuccess() throws Exception {
        // order 1001 of the default data: 118.00 awaiting payment by member 2 (balance 300)
        Map<String, Object> order = backend.find("orders", "orderId", 1001);
        OrderPayActivity activity = open(1001, "118.0");
        activity.findViewById(R.id.rlYuePay).performClick();
        typePayPassword("123456");
        Intent success = waitForStart(activity);
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(1001, success.getIntExtra("orderId", 0));
        assertEquals(118.0, success.getDoubleExtra("orderAmount", 0), 0.001);
        assertTrue(activity.isFinishing());
        // The balance of 300 less 118 leaves 182, and the order moves to state 1 with the balance
        // pay mode recorded.
        assertEquals("1", BackendServer.text(order.get("orderState")));
        assertEquals("待发货", order.get("orderStateDesc"));
        assertEquals("余额支付", order.get("payModeName"));
        assertEquals("182", BackendServer.text(backend.find("members", "mobile", "13800000002").get("balance")));
    }

    @Test
    public void wrongPayPasswordIsRefused() throws Exception {
        Map<String, Object> order = order(102, 120.0);
        OrderPayActivity activity = open(102, "120.0");
        activity.findViewById(R.id.rlYuePay).performClick();
        // The server refuses the wrong password: the screen stays open, and neither the order
        // state nor the balance of 300 changes.
        typePayPassword("654321");
        waitForToast("支付密码错误");
        assertFalse(activity.isFinishing());
        assertEquals("0", BackendServer.text(order.get("orderState")));
        assertEquals("300", BackendServer.text(backend.find("members", "mobile", "13800000002").get("balance")));
    }

    @Test
    public void specialMoneyRowOnlyForAllPartsOrdersAndPaysFromSpecialMoney() throws Exception {
        // Order 103 has no all-parts flag, so the special-money row stays hidden.
        order(103, 50.0);
        OrderPayActivity plain = open(103, "50.0");
        assertEquals(View.GONE, plain.findViewById(R.id.rlSpecialPay).getVisibility());

        // Signs in the other buyer and makes the next order theirs.
        TestBackend.signIn(backend, "13800000001");
        memberId = 1;
        Map<String, Object> order = order(104, 50.0);
        // Set after order() added the map, and still reaching the back end's row because the map
        // is that row. It must happen before open() loads the page.
        order.put("isSixAllParts", 1);
        final OrderPayActivity activity = open(104, "50.0");
        TestBackend.idleUntil(() -> activity.findViewById(R.id.rlSpecialPay).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.rlSpecialPay).performClick();
        typePayPassword("123456");
        waitForStart(activity);
        assertEquals("专项资金支付", order.get("payModeName"));
        // Paying 50 from special money leaves 750 for that member.
        assertEquals("750", BackendServer.text(backend.find("members", "mobile", "13800000001").get("specialMoney")));
        // 专项金明细 shows the spending
        Map<String, Object> item = backend.table("specialFundItems").get(backend.table("specialFundItems").size() - 1);
        assertEquals("-50", BackendServer.text(item.get("amount")));
        assertEquals("1", BackendServer.text(item.get("memberId")));
    }

    @Test
    public void partlyPaidLargeOrderIsPaidInBatchesByWeixin() throws Exception {
        // order 1005 of the default data: 9000.00, of which 2000.00 is paid
        Map<String, Object> order = backend.find("orders", "orderId", 1005);
        OrderPayActivity activity = open(1005, "9000.0");
        // Of 9000, 2000 is paid, which leaves 7000 shown as the price, while the paid part shows
        // separately.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.rlBatchesPay).getVisibility() == View.VISIBLE);
        assertEquals("￥7000.0", ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("￥2000.0", ((TextView) activity.findViewById(R.id.tvHasAmount)).getText().toString());
        activity.findViewById(R.id.rlBatchesPay).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatchesPayActivity.class.getName(), intent.getComponent().getClassName());
        BatchesPayActivity batches = Robolectric.buildActivity(BatchesPayActivity.class, intent).setup().get();
        TextView remain = (TextView) batches.findViewById(R.id.tvRemainAmount);
        TestBackend.idleUntil(() -> remain.isShown() && "￥7000.00".equals(remain.getText().toString()));

        EditText amount = (EditText) batches.findViewById(R.id.etAmount);
        // 7000.01 exceeds the remainder of 7000 by one cent. The check runs on the click itself,
        // so the toast is read without waiting.
        amount.setText("7000.01");
        batches.findViewById(R.id.btnPay).performClick();
        assertEquals("支付金额不能大于剩余应付金额", ShadowToast.getTextOfLatestToast());

        // WeChat gets a pay request for an order of 1000.00 and, unpaid, answers cancelled
        amount.setText("1000");
        batches.findViewById(R.id.btnPay).performClick();
        Intent answer = waitForStart(batches);
        // The back end records the WeChat pay order it issued, and its prepay id must be the one
        // handed back in the answer intent.
        Map<String, Object> issued = backend.find("weixinOrders", "orderId", 1005);
        assertEquals(1000.0, (Double) issued.get("amount"), 0.001);
        assertEquals(issued.get("prepayId"), answer.getStringExtra("wxapi_prepay_id"));
        // Building and then destroying the entry activity delivers the cancelled answer, which
        // shows the failure toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().destroy();
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());

        // paid: WeChat's server (not rebuilt) would tell the shop, so the test records the part;
        // the broadcast in place of the success page makes the screen reload the remainder
        WXAPIFactory.setPaid(true);
        batches.findViewById(R.id.btnPay).performClick();
        Intent paidAnswer = waitForStart(batches);
        // Recorded before the entry activity is built, so the reload reads the 2000 paid earlier
        // plus this 1000: 9000 − 3000 leaves 6000.
        order.put("payedAmount", 3000.0);
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, paidAnswer).setup().get();
        // No success page starts for a part payment.
        assertNull(shadowOf(paid).getNextStartedActivity());
        TestBackend.idleUntil(() -> "￥6000.00".equals(remain.getText().toString()));
    }

    @Test
    public void offlinePaymentIsRecordedAndOpensMyOrders() throws Exception {
        Map<String, Object> order = order(106, 80.0);
        OrderPayActivity activity = open(106, "80.0");
        activity.findViewById(R.id.rlOtherPay).performClick();
        // The offline way asks for confirmation. Afterwards only the pay mode is recorded, the
        // order stays in state 0, and the buyer lands on the order list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Intent orders = waitForStart(activity);
        assertEquals(DistributorOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("已选择线下支付，请尽快汇款", ShadowToast.getTextOfLatestToast());
        assertEquals("线下支付", order.get("payModeName"));
        assertEquals("0", BackendServer.text(order.get("orderState")));
    }

    @Test
    public void alipayAnswersUnpaidUnlessTheTestSetsPaid() throws Exception {
        order(107, 60.0);
        OrderPayActivity activity = open(107, "60.0");
        activity.findViewById(R.id.rlAlipay).performClick();
        // PayTask answers unpaid by default, so the failure toast appears and the screen stays
        // open for another try.
        waitForToast("支付失败");
        assertFalse(activity.isFinishing());

        // With paid set, the same click ends on the success page and closes the pay screen.
        PayTask.setPaid(true);
        activity.findViewById(R.id.rlAlipay).performClick();
        Intent success = waitForStart(activity);
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weixinAnswerReachesWXPayEntry() throws Exception {
        order(108, 45.5);
        OrderPayActivity activity = open(108, "45.5");
        activity.findViewById(R.id.rlWxPay).performClick();
        Intent answer = waitForStart(activity);
        // The WeChat answer goes to WXPayEntryActivity as a separate screen. A cancelled answer
        // closes it with the failure toast, while the pay screen stays open.
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        assertFalse(activity.isFinishing());

        WXAPIFactory.setPaid(true);
        activity.findViewById(R.id.rlWxPay).performClick();
        // When paid, the pay screen finishes and the entry activity starts the success page with
        // the order id.
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, waitForStart(activity)).setup().get();
        assertTrue(activity.isFinishing());
        Intent success = shadowOf(paid).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(108, success.getIntExtra("orderId", 0));
    }

    @Test
    public void expiredSignInGoesToLogin() throws Exception {
        order(109, 10.0);
        // With the back end's tokens cleared, the page's first request is refused and login is
        // started.
        backend.tokens.clear();
        Intent intent = new Intent().putExtra("orderId", 109).putExtra("orderAmount", "10.0");
        final OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        Intent login = waitForStart(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void paySuccessShowsTheAmountOpensTheOrderAndGoesHome() throws Exception {
        // MainActivity is started first so the home button has a screen to return to; the test
        // checks that it keeps running while the success page closes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent().putExtra("orderId", 101).putExtra("orderAmount", 120.0);
        // Here the amount is a double extra, unlike the String the pay screen takes, and it is
        // shown with two decimals.
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        assertEquals("￥120.00", ((TextView) success.findViewById(R.id.tvOrderAmount)).getText().toString());
        success.findViewById(R.id.tvOrder).performClick();
        Intent detail = shadowOf(success).getNextStartedActivity();
        assertEquals(com.ralmerex.home.OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("orderId", 0));

        // A second success page, built from the same intent, tests the home button apart from the
        // detail click.
        PaySuccessActivity again = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        again.findViewById(R.id.tvHome).performClick();
        assertTrue(again.isFinishing());
        assertFalse(main.isFinishing());
    }
}
