/*
 * Robolectric tests for category markups (SetAgentPriceActivity), category agents
 * (CategoryAgentActivity) and agented shops (ShopAgentActivity). Each test starts the backend and
 * signs in first, then checks the "markupRates", "categoryAgents" and "agentShops" tables after
 * each action. The list, row, text and page-retry helpers come from GoldTopicTest, and copies and
 * failing come from TestBackend. child lays out the expandable list and takes its visible child at
 * a flat position, where a group's header row comes before its expanded child rows.
 */
package com.ralmerex.product;

import static com.example.online.TestBackend.copies;
import static com.ralmerex.product.GoldTopicTest.failedPageIsAskedAgain;
import static com.example.online.TestBackend.failing;
import static com.ralmerex.product.GoldTopicTest.list;
import static com.ralmerex.product.GoldTopicTest.row;
import static com.ralmerex.product.GoldTopicTest.rows;
import static com.ralmerex.product.GoldTopicTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static java.util.Arrays.asList;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.example.online.R;
import com.example.online.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Markups per category (SetAgentPriceActivity), category agents and agented shops. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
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
     * getChildAt counts the rows that are laid out, so the position counts group headers and
     * expanded child rows together.
     */
    private static View child(ExpandableListView categories, int position) {
        categories.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1080, 2000);
        return categories.getChildAt(position);
    }

    /**
     * Fills the three percentage fields of the markup dialog and presses its OK button. An empty
     * string leaves that field blank.
     */
    private static void fill(Dialog dialog, String distribution, String retail, String stuff) {
        ((EditText) dialog.findViewById(R.id.etDistributionPercent)).setText(distribution);
        ((EditText) dialog.findViewById(R.id.etRetailPercent)).setText(retail);
        ((EditText) dialog.findViewById(R.id.etStuffPercent)).setText(stuff);
        dialog.findViewById(R.id.tvOk).performClick();
    }

    @Test
    public void editingACategorysMarkupSavesItAndReloadsTheList() throws Exception {
        SetAgentPriceActivity activity = Robolectric.buildActivity(SetAgentPriceActivity.class).setup().get();
        final ExpandableListView categories = (ExpandableListView) activity.findViewById(R.id.expanListview);
        // The list loads two category groups. Once group 0 is expanded, flat position 1 is its
        // first child row, which shows the stored rates 10, 15 and 5.
        TestBackend.idleUntil(() -> categories.getExpandableListAdapter().getGroupCount() == 2);
        categories.expandGroup(0);
        assertEquals("分销加价：10%，零售加价：15%，员工加价：5%", text(child(categories, 1), R.id.tvPercent));

        // Editing the row at flat position 2 saves new rates. The store already holds one rate, as
        // anEmptyMarkupIsNotSent shows, so the new one is at index 1, with retailPercent 20.0 and
        // categoryId 12.
        child(categories, 2).findViewById(R.id.tvEdit).performClick();
        fill(ShadowDialog.getLatestDialog(), "12.5", "20", "3");
        TestBackend.idleUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.idleUntil(() -> text(child(categories, 2), R.id.tvPercent).startsWith("分销加价：12.5%"));
        assertEquals(20.0, backend.table("markupRates").get(1).get("retailPercent"));
        assertEquals(12L, backend.table("markupRates").get(1).get("categoryId"));
    }

    @Test
    public void anEmptyMarkupIsNotSent() throws Exception {
        SetAgentPriceActivity activity = Robolectric.buildActivity(SetAgentPriceActivity.class).setup().get();
        final ExpandableListView categories = (ExpandableListView) activity.findViewById(R.id.expanListview);
        TestBackend.idleUntil(() -> categories.getExpandableListAdapter().getGroupCount() == 2);
        child(categories, 0).findViewById(R.id.tvEdit).performClick();
        // The toast is checked without waiting and the table still holds one rate, so the blank
        // retail field stops the save before any request.
        fill(ShadowDialog.getLatestDialog(), "5", "", "1");
        assertEquals("请设置加价比例", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.table("markupRates").size());
    }

    @Test
    public void deletingACategoryAgentOnTheSecondPageDeletesThatAgent() throws Exception {
        // Twenty-one copies of agent 1 get shop ids 10 to 30 and names 代理店 0 to 代理店 20.
        // LinkedHashMap keeps the copied key order.
        for (int i = 0; i < 21; i++) {
            Map<String, Object> agent = new LinkedHashMap<>(backend.table("categoryAgents").get(1));
            agent.put("agentShopId", 10 + i);
            agent.put("agentShopName", "代理店 " + i);
            backend.table("categoryAgents").add(agent);
        }
        CategoryAgentActivity activity = Robolectric.buildActivity(CategoryAgentActivity.class).setup().get();
        final RecyclerView agents = list(activity.getWindow().getDecorView());
        // The first page shows 20 rows. Binding position 20 loads the rest: the 2 stored agents
        // plus the 21 copies make 23.
        TestBackend.idleUntil(() -> rows(agents) == 20);
        row(agents, 20);
        TestBackend.idleUntil(() -> rows(agents) == 23);

        // Row 21 is copy i = 19, since rows 0 and 1 are the two stored agents and copy i is at row
        // i + 2. Deleting it should remove 代理店 19 and move 代理店 20 up into row 21.
        row(agents, 21).findViewById(R.id.tvCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        TestBackend.idleUntil(() -> rows(agents) == 22);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(22, backend.table("categoryAgents").size());
        for (Map<String, Object> left : backend.table("categoryAgents")) {
            assertFalse("代理店 19".equals(left.get("agentShopName")));
        }
        assertEquals("代理店 20", text(row(agents, 21), R.id.tvAgentShopName));
    }

    @Test
    public void aFailedLaterPageOfAgentsOrShopsKeepsTheListAndIsAskedAgain() throws Exception {
        // Both lists get enough rows for a second page, and their list routes are replaced by
        // failing, which returns the page indexes each route was asked for.
        copies(backend, "categoryAgents", "agentShopId", 2, 20);
        copies(backend, "agentShops", "shopId", 2, 20);
        List<String> agentPages = failing(backend, "/api/product/getcategoryagentlist", ".ef", call -> BackendServer.page(backend.table("categoryAgents"), call));
        List<String> shopPages = failing(backend, "/api/product/getagentshoplist", ".ef", call -> BackendServer.page(backend.table("agentShops"), call));
        for (Class<?> screen : new Class<?>[]{CategoryAgentActivity.class, ShopAgentActivity.class}) {
            // asSubclass gives the Class type that buildActivity accepts, so one loop can drive
            // both screens through the same page-2 retry check.
            final RecyclerView list = list(Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class)).setup().get().getWindow().getDecorView());
            TestBackend.idleUntil(() -> rows(list) == 20);
            failedPageIsAskedAgain(list, 2);
        }
        // Each list asks for page 1 once and page 2 three times, so a failed later page is asked
        // for again as page 2 and not skipped.
        assertEquals(asList("1", "2", "2", "2"), agentPages);
        assertEquals(asList("1", "2", "2", "2"), shopPages);
    }

    @Test
    public void searchingAgentedShopsThenCancellingOne() throws Exception {
        ShopAgentActivity activity = Robolectric.buildActivity(ShopAgentActivity.class).setup().get();
        final RecyclerView shops = list(activity.getWindow().getDecorView());
        TestBackend.idleUntil(() -> rows(shops) == 2);
        ((EditText) activity.findViewById(R.id.etSearch)).setText("城东");
        activity.findViewById(R.id.btnSearch).performClick();
        TestBackend.idleUntil(() -> rows(shops) == 1);
        assertEquals("城东汽配", text(row(shops, 0), R.id.tvShopName));

        // Cancelling the agency after confirming empties the results and leaves one shop in the
        // store.
        row(shops, 0).findViewById(R.id.tvCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        TestBackend.idleUntil(() -> rows(shops) == 0);
        assertEquals("已取消代理", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.table("agentShops").size());
    }
}
