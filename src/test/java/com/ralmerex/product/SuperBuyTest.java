/*
 * Checks the two-tab deals screen, where tab 0 lists today's deals and tab 1 upcoming ones, each
 * loaded page by page from /api/product/getsuperbuyproduct. A fresh backend is started and a
 * member is signed in for each test. Helpers imported from GoldTopicTest take a tab's list, count
 * and lay out rows, read texts and replay a failed page. TestBackend.failing replaces that route
 * with one that answers through BackendServer.page and returns the list of page numbers asked. The
 * tests cover opening a deal, the error page and failed footer, and paging until a short page.
 */
package com.ralmerex.product;

import static com.ralmerex.product.GoldTopicTest.failedPageIsAskedAgain;
import static com.example.online.TestBackend.failing;
import static com.ralmerex.product.GoldTopicTest.row;
import static com.ralmerex.product.GoldTopicTest.rows;
import static com.ralmerex.product.GoldTopicTest.tab;
import static com.ralmerex.product.GoldTopicTest.text;
import static org.junit.Assert.assertEquals;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Value deals in two tabs (SuperBuyProductAcitivity, SuperbuyFragment, PreviewSuperbuyFragment). */
@RunWith(RobolectricTestRunner.class)
public class SuperBuyTest {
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

    @Test
    public void tabsListTodaysAndUpcomingDealsAndOpenADeal() throws Exception {
        SuperBuyProductAcitivity activity = Robolectric.buildActivity(SuperBuyProductAcitivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPurchar);
        final RecyclerView today = tab(pager, 0);
        // Today's tab holds two seeded deals, and the second row is product 103.
        TestBackend.idleUntil(() -> rows(today) == 2);
        assertEquals("静音轮胎 205/55R16", text(row(today, 1), R.id.tvGoodsName));
        assertEquals("399", text(row(today, 1), R.id.tvPrice));
        // Tapping the product area of that row must start ProductInfoActivity with the product id
        // as an int extra.
        row(today, 1).findViewById(R.id.llProduct).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(103, next.getIntExtra("productId", 0));

        final RecyclerView upcoming = tab(pager, 1);
        TestBackend.idleUntil(() -> rows(upcoming) == 1);
        assertEquals("车蜡套装", text(row(upcoming, 0), R.id.tvGoodsName));
    }

    @Test
    public void dealsShowTheErrorPageOrTheFailedFooterOnAFailureAnswer() throws Exception {
        // Fills the deal table with copies of product 103, enough that today's first page is a
        // full 20 rows and a second page exists.
        TestBackend.copies(backend, "dealProducts", "productId", 103, 22);
        SuperBuyProductAcitivity activity = Robolectric.buildActivity(SuperBuyProductAcitivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPurchar);
        final RecyclerView today = tab(pager, 0);
        TestBackend.idleUntil(() -> rows(today) == 20);
        List<String> asked = failing(backend, "/api/product/getsuperbuyproduct", "f.f", call -> BackendServer.page(backend.table("dealProducts"), call));
        final RecyclerView upcoming = tab(pager, 1);
        // Root view of the upcoming tab's fragment; its child 1 is the page shown when the first
        // load fails, and clicking it asks for the same page again.
        ViewGroup page = (ViewGroup) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        TestBackend.idleUntil(() -> page.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        page.getChildAt(1).performClick();
        TestBackend.idleUntil(() -> rows(upcoming) == 20);
        failedPageIsAskedAgain(upcoming, 1);
        // Page numbers in the order asked: page 1 failed and then loaded after the click, and page
        // 2 failed and then loaded when failedPageIsAskedAgain retried it.
        assertEquals(asList("1", "1", "2", "2"), asked);

        List<String> todayAsked = failing(backend, "/api/product/getsuperbuyproduct", "f", call -> BackendServer.page(backend.table("dealProducts"), call));
        tab(pager, 0);
        failedPageIsAskedAgain(today, 1);
        // Today's list already holds page 1, so only page 2 is asked here, once failing and once
        // on the retry.
        assertEquals(asList("2", "2"), todayAsked);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAShortOne() throws Exception {
        // Clones product 103 into 21 more deals with ids 200 to 220, each named by its index; with
        // the two deals already shown today this makes 23, so the second page holds only 3.
        for (int i = 0; i < 21; i++) {
            Map<String, Object> deal = new LinkedHashMap<>(backend.find("dealProducts", "productId", 103));
            deal.put("productId", 200 + i);
            deal.put("productName", "轮胎 " + i);
            backend.table("dealProducts").add(deal);
        }
        SuperBuyProductAcitivity activity = Robolectric.buildActivity(SuperBuyProductAcitivity.class).setup().get();
        final RecyclerView today = tab((ViewPager) activity.findViewById(R.id.vpPurchar), 0);
        TestBackend.idleUntil(() -> rows(today) == 20);
        // Binding position 20, the footer after the 20 loaded rows, reaches the list end and
        // starts loading the next page.
        row(today, 20);
        TestBackend.idleUntil(() -> rows(today) == 23);
        // Position 22 is the 23rd row, the clone with index 20.
        assertEquals("轮胎 20", text(row(today, 22), R.id.tvGoodsName));
        // a short page: the footer shows the end
        assertEquals("没有更多了", ((TextView) ((ViewGroup) row(today, 23)).getChildAt(0)).getText().toString());
    }
}
