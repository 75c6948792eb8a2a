/*
 * Tests the gold-topic tab screen, its fragments and a topic's product list against a local test
 * backend. It also holds static helpers that the other product tests import: finding a screen's
 * list, selecting a pager tab, counting data rows without the footer, laying out and returning one
 * row, reading a label, and driving the load-more footer through failures. The failure tests
 * install routes that fail on chosen calls and compare the recorded pageIndex values.
 */
package com.ralmerex.product;

import static com.example.online.TestBackend.copies;
import static com.example.online.TestBackend.failing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.LoginActivity;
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
import java.util.List;

import backend.BackendServer;

/** Gold topics in two tabs (AtopicGoldActivity, GroupBuy fragments) and a topic's products (GoldProductActivity). */
@RunWith(RobolectricTestRunner.class)
public class GoldTopicTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.signIn(backend, "13800000002");
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.recyclerview);
    }

    static RecyclerView tab(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        // instantiateItem returns the fragment the adapter holds for that page, and that
        // fragment's view contains the list.
        return list(((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView());
    }

    /** The data rows (the adapter adds a load-more footer). */
    static int rows(RecyclerView list) {
        // Subtracts the footer from the adapter count. A missing adapter or zero items gives 0
        // rather than -1, and 21 items give 20 rows.
        return list.getAdapter() == null || list.getAdapter().getItemCount() == 0 ? 0 : list.getAdapter().getItemCount() - 1;
    }

    static View row(RecyclerView list, int position) {
        // Lays the list out on a 1080 by 4000 area, scrolls to the position and lays it out again,
        // so the holder for that position is bound. findViewHolderForAdapterPosition returns null
        // for a position that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first page has come: each failure of the next one keeps the list with the failed footer, whose tap asks again. */
    static void failedPageIsAskedAgain(RecyclerView list, int failures) throws Exception {
        // Position 20 is the footer after a first page of 20 rows, and laying it out brings the
        // footer into view.
        row(list, 20);
        for (int i = 0; i < failures; i++) {
            // Waits until the shown footer has a click listener, then taps it to ask for the
            // failed page again.
            TestBackend.idleUntil(() -> list.isShown() && row(list, 20).hasOnClickListeners());
            row(list, 20).performClick();
        }
        // Returns only once a later page has added rows beyond the first 20.
        TestBackend.idleUntil(() -> rows(list) > 20);
    }

    @Test
    public void tabsListRunningAndUpcomingTopicsWithCountdownsAndOpenATopic() throws Exception {
        AtopicGoldActivity activity = Robolectric.buildActivity(AtopicGoldActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPurchar);
        final RecyclerView today = tab(pager, 0);
        TestBackend.idleUntil(() -> rows(today) == 2);
        View first = row(today, 0);
        assertEquals("机油保养专场", text(first, R.id.tvAtopicName));
        // A running topic shows a non-empty countdown field.
        assertFalse(text(first, R.id.tvSecond).isEmpty());
        // The topic row's nested list holds two items.
        assertEquals(2, ((RecyclerView) first.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());

        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoldProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("atopicId", 0));
        assertEquals("机油保养专场", next.getStringExtra("atopicName"));

        final RecyclerView preview = tab(pager, 1);
        // The second tab lists one upcoming topic.
        TestBackend.idleUntil(() -> rows(preview) == 1);
        assertEquals("美容用品预告", text(row(preview, 0), R.id.tvAtopicName));
    }

    @Test
    public void retryAfterAFailedFirstLoadAsksForPageOne() throws Exception {
        final List<String> pages = new ArrayList<>();
        // The first call throws, so the first load fails; later calls answer normally, and every
        // pageIndex is recorded.
        backend.route("/api/product/getgroupbuylist", call -> {
            pages.add(call.param("pageIndex"));
            if (pages.size() == 1) {
                throw new IllegalStateException("down");
            }
            return BackendServer.page(backend.table("atopics"), call);
        });
        AtopicGoldActivity activity = Robolectric.buildActivity(AtopicGoldActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPurchar);
        ViewGroup page = (ViewGroup) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        TestBackend.idleUntil(() -> "数据加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // the pages: loading, error, empty, content
        page.getChildAt(1).performClick();
        // Tapping the error page, child 1, retries the load. The second request must ask for page
        // 1 again, not a later page.
        TestBackend.idleUntil(() -> pages.size() == 2);
        assertEquals("1", pages.get(1));
    }

    @Test
    public void aFailureAnswerShowsTheErrorPageOrTheFailedFooterAndIsAskedAgain() throws Exception {
        copies(backend, "atopics", "atopicId", 1, 22);
        // Fills the topic table past 20 rows so a second page exists, and records every pageIndex
        // that is asked.
        List<String> asked = failing(backend, "/api/product/getgroupbuylist", "f.f", call -> BackendServer.page(backend.table("atopics"), call));
        AtopicGoldActivity activity = Robolectric.buildActivity(AtopicGoldActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPurchar);
        for (int position = 0; position < 2; position++) {
            if (position == 1) {
                // The second tab gets a newly installed failing route and its own record, so its
                // calls are checked apart from the first tab's.
                asked = failing(backend, "/api/product/getgroupbuylist", "f.f", call -> BackendServer.page(backend.table("atopics"), call));
            }
            final RecyclerView list = tab(pager, position);
            ViewGroup page = (ViewGroup) ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
            // A failed first page shows the error page, which is child 1 of the fragment's view.
            TestBackend.idleUntil(() -> page.getChildAt(1).getVisibility() == View.VISIBLE);
            assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
            page.getChildAt(1).performClick();
            TestBackend.idleUntil(() -> rows(list) == 20);
            failedPageIsAskedAgain(list, 1);
            // Page 1 is asked twice, as a failure and then a retry from the error page. Page 2 is
            // asked twice, as a failure and then a retry from the footer.
            assertEquals(Arrays.asList("1", "1", "2", "2"), asked);
        }
    }

    @Test
    public void topicProductsOpenADetailAndAnEmptyTopicSaysSo() throws Exception {
        Intent intent = new Intent().putExtra("atopicId", 1).putExtra("atopicName", "机油保养专场");
        GoldProductActivity activity = Robolectric.buildActivity(GoldProductActivity.class, intent).setup().get();
        final RecyclerView products = list(activity.getWindow().getDecorView());
        TestBackend.idleUntil(() -> rows(products) == 2);
        assertEquals("机油滤清器", text(row(products, 1), R.id.tvGoodsName));
        row(products, 1).findViewById(R.id.llProduct).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("productId", 0));

        // Topic 9 has no products, and the toast is the only sign of that.
        Robolectric.buildActivity(GoldProductActivity.class, new Intent().putExtra("atopicId", 9)).setup();
        TestBackend.idleUntil(() -> "没有相关商品".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anExpiredSignInGoesToLogin() throws Exception {
        // Clearing the server's tokens makes the signed-in token unknown, so the first call is
        // answered as an expired sign-in.
        backend.tokens.clear();
        GoldProductActivity activity = Robolectric.buildActivity(GoldProductActivity.class, new Intent().putExtra("atopicId", 1)).setup().get();
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
