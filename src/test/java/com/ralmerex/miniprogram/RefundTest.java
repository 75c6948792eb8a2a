/*
 * Robolectric tests for the after-sales list (ProgramRefundActivity) and its action screens:
 * review, receiving the returned goods and paying the refund. Each test starts the backend and
 * signs in first. Screens are built from an intent carrying a refundId, and results are checked by
 * reading the stored refundState from the "vrefunds" table as text. The list tests expect the
 * adapter to hold one footer item after the data rows, and a replaced route makes chosen requests
 * fail to check how the screen retries.
 */
package com.ralmerex.miniprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.online.R;
import com.example.online.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The after-sales list and its actions: review, receive the returned goods, pay the refund. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {
    /**
     * Started fresh in setUp for each test and stopped in tearDown.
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
     * Returns the stored state as text, so the checks compare strings such as "4" whatever number
     * type is stored.
     */
    private String refundState(int refundId) {
        return BackendServer.text(backend.find("vrefunds", "refundId", refundId).get("refundState"));
    }

    /**
     * Laid out at a fixed 1080 by 8000 pixels so the view holder for the requested position is
     * bound. findViewHolderForAdapterPosition would return null otherwise.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theListOffersEachRowsActionAndRefreshesAfterAReview() throws Exception {
        final ProgramRefundActivity list = Robolectric.buildActivity(ProgramRefundActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        final int count = backend.table("vrefunds").size();
        // count + 1 counts every stored refund plus the footer item.
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() == count + 1);
        // The row position is taken to be refund 1's index in the table, so the list is expected
        // to keep the table's order.
        final int position = backend.table("vrefunds").indexOf(backend.find("vrefunds", "refundId", 1));
        View first = row(rows, position);
        // Refund 1 starts in state 0, where the row offers a review but no refund.
        assertEquals(View.VISIBLE, first.findViewById(R.id.btnAfterExamine).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.btnRefund).getVisibility());
        first.findViewById(R.id.btnAfterExamine).performClick();
        Intent review = shadowOf(list).getNextStartedActivity();
        assertEquals(AfterExamineActivity.class.getName(), review.getComponent().getClassName());

        final AfterExamineActivity examine = Robolectric.buildActivity(AfterExamineActivity.class, review).setup().get();
        // Submitting the review with the screen's defaults approves it. The list row must then
        // update to 待退款 and offer the refund button.
        examine.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(examine::isFinishing);
        assertEquals("4", refundState(1)); // refund only: approved, waiting for the money
        TestBackend.idleUntil(() -> "待退款".equals(((android.widget.TextView) row(rows, position).findViewById(R.id.tvRefundStateDesc)).getText().toString()));
        assertEquals(View.VISIBLE, row(rows, position).findViewById(R.id.btnRefund).getVisibility());
    }

    @Test
    public void aFailedFirstLoadAndARefusedOrEmptyNextPageAreAskedForAgain() throws Exception {
        // Seventeen copies of refund 1, with refundIds 100 to 116, make two pages: 15 rows, then
        // 2.
        final List<Map<String, Object>> refunds = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            Map<String, Object> refund = new HashMap<>(backend.find("vrefunds", "refundId", 1));
            refund.put("refundId", 100 + i);
            refunds.add(refund);
        }
        final List<String> asked = new ArrayList<>();
        // The route follows the order of requests. Request 1 throws, request 3 is refused with a
        // message, request 4 gets an empty body, and every other request gets the page asked for.
        backend.route("/api/order/getvreturnlist", call -> {
            asked.add(call.param("pageIndex"));
            if (asked.size() == 1) {
                throw new IllegalStateException("down");
            } else if (asked.size() == 3) {
                throw new BackendServer.Fail("服务繁忙");
            } else if (asked.size() == 4) {
                return new BackendServer.Raw(new byte[0]);
            }
            return BackendServer.page(refunds, call);
        });
        final ProgramRefundActivity list = Robolectric.buildActivity(ProgramRefundActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // the pages: loading, error, empty, content
        final ViewGroup page = (ViewGroup) ((ViewGroup) list.findViewById(R.id.flContent)).getChildAt(0);
        // Child 1 of the state layout is the error page, shown after the first request fails.
        // Clicking it retries page 1.
        TestBackend.idleUntil(() -> page.getChildAt(1).isShown());
        page.getChildAt(1).performClick();
        // 16 is the first 15 refunds plus the footer.
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() == 16);
        row(rows, 15); // the footer asks for page 2: refused, then answered with nothing
        TestBackend.idleUntil(() -> TestBackend.footerOffersRetry(rows));
        // The first click on the footer is request 4, which gets an empty body, so the footer must
        // offer the retry again.
        row(rows, 15).performClick();
        TestBackend.idleUntil(() -> asked.size() == 4 && TestBackend.footerOffersRetry(rows));
        row(rows, 15).performClick();
        // The second click is request 5, which returns page 2: 17 rows plus the footer make 18.
        // The recorded indexes show that neither failure moved the page on from 2.
        TestBackend.idleUntil(() -> rows.getAdapter().getItemCount() == 18);
        assertEquals(Arrays.asList("1", "1", "2", "2", "2"), asked);
    }

    @Test
    public void reviewingAReturnNeedsTheContactAndCanReject() throws Exception {
        // A refundType of 1 shows the contact section, and submitting without a contact name stops
        // at a prompt. The rejected review stores state 3.
        Intent intent = new Intent().putExtra("refundId", 2).putExtra("refundType", 1);
        AfterExamineActivity examine = Robolectric.buildActivity(AfterExamineActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, examine.findViewById(R.id.llContact).getVisibility());
        examine.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());

        ((EditText) examine.findViewById(R.id.etRealName)).setText("张三");
        ((EditText) examine.findViewById(R.id.etMobile)).setText("13800000001");
        examine.findViewById(R.id.rbReject).performClick();
        examine.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(examine::isFinishing);
        assertEquals("3", refundState(2));
    }

    @Test
    public void receivingTheReturnThenPayingTheRefundClosesIt() throws Exception {
        // Receiving the returned goods for refund 3 stores state 4. Paying the refund with a
        // remark then stores state 5.
        final SellerReceivedActivity received = Robolectric.buildActivity(SellerReceivedActivity.class,
                new Intent().putExtra("refundId", 3)).setup().get();
        received.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(received::isFinishing);
        assertEquals("4", refundState(3));

        final SellerRefundActivity refund = Robolectric.buildActivity(SellerRefundActivity.class,
                new Intent().putExtra("refundId", 3)).setup().get();
        ((EditText) refund.findViewById(R.id.etAuditremark)).setText("已原路退回");
        refund.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(refund::isFinishing);
        assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5", refundState(3));
    }

    @Test
    public void aRefundInTheWrongStateShowsTheServersMessageAndStays() throws Exception {
        // Refund 1 is in state 0, not awaiting payment. The server's message is shown, the screen
        // stays open and the stored state stays "0".
        SellerRefundActivity refund = Robolectric.buildActivity(SellerRefundActivity.class,
                new Intent().putExtra("refundId", 1)).setup().get();
        refund.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(() -> "该售后单不是待退款状态".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refund.isFinishing());
        assertEquals("0", refundState(1));
    }
}
