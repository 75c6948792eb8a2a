/*
 * Exercises the supplier's inventory screens against a fresh local backend per test, reading
 * product state straight from the backend's myProducts table to confirm each action. The tab test
 * moves a product between the on-sale and off-shelf lists and checks the add button's launch
 * intent. The search tests filter by sale state 3, put a product back on sale, and replay a failed
 * search and a refused page against the order in which pages were requested.
 */
package com.ralmerex.supplier;

import static com.ralmerex.supplier.SupplierTestSupport.row;
import static com.ralmerex.supplier.SupplierTestSupport.tabList;
import static com.ralmerex.supplier.SupplierTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.product.AddProductActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Inventory tabs by sale state, the row actions, the inventory search and the add button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InventoryTest {
    /**
     * Backend for one test, started and signed in by setUp and stopped by tearDown.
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

    private String saleState(int productId) {
        // Converts the stored value with BackendServer.text so it can be compared with strings
        // such as "3" whatever type the table holds.
        return BackendServer.text(backend.find("myProducts", "productId", productId).get("saleState"));
    }

    @Test
    public void takingAProductOffTheShelfMovesItToTheOffShelfTab() throws Exception {
        InventorySystemActivity activity = Robolectric.buildActivity(InventorySystemActivity.class).setup().get();
        // Index 0 is the on-sale tab and index 2 the off-shelf tab; they start with two rows and
        // one row.
        final RecyclerView onSale = tabList(activity, 0);
        waitRows(onSale, 2);
        final RecyclerView offShelf = tabList(activity, 2);
        waitRows(offShelf, 1);
        row(onSale, 0).findViewById(R.id.btnOff).performClick();
        // Waits for the backend to record state "3" for product 101 before checking the lists,
        // since the click only sends a request.
        TestBackend.idleUntil(() -> "3".equals(saleState(101)));
        waitRows(onSale, 1);
        // The product leaves one list and joins the other: on-sale drops from 2 to 1, off-shelf
        // rises from 1 to 2.
        waitRows(offShelf, 2);
        activity.findViewById(R.id.btnAdd).performClick();
        // Robolectric records the started intent rather than opening the screen, so its target and
        // extras can be inspected directly.
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProductActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("https://api.store.example/api/product/saveproduct", add.getStringExtra("saveProduct"));
    }

    @Test
    public void searchFindsProductsOfTheStateAndARowPutsItBackOnSale() throws Exception {
        // Sale state 3 is the off-shelf state seen above, so the search only looks among off-shelf
        // products.
        final InventorySysSearchActivity activity = Robolectric.buildActivity(InventorySysSearchActivity.class,
                new Intent().putExtra("saleState", 3)).setup().get();
        activity.findViewById(R.id.btnSearch).performClick();
        // With the search box still empty, the click only produces a prompt toast.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etSearch)).setText("车蜡");
        activity.findViewById(R.id.btnSearch).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitRows(list, 1);
        row(list, 0).findViewById(R.id.btnShelf).performClick();
        // Putting the product back on sale shows up in the backend as state "1".
        TestBackend.idleUntil(() -> "1".equals(saleState(104)));
        // the list reloads and no off-shelf product matches any more
        TestBackend.idleUntil(() -> "没有相关商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * A short screen overrides the class's tall one, so after the first page the list's end is out
     * of view and page 2 is fetched only after scrollToPosition.
     */
    @Test
    @Config(qualifiers = "h640dp")
    public void aFailedSearchOrPageKeepsThePageTheListHasReached() throws Exception {
        // 33 copies of product 104, the off-shelf product matching the keyword, give 15 + 15 + 3
        // rows across three pages.
        List<Map<String, Object>> products = TestBackend.copies(backend, "myProducts", "productId", 104, 33);
        // Routes the product-list path through a handler that fails some calls, pages the copies
        // on the others, and records each requested page in pages.
        List<String> pages = TestBackend.failing(backend, "/api/product/getmyproductlist", ".e.f", call -> BackendServer.page(products, call));
        InventorySysSearchActivity activity = Robolectric.buildActivity(InventorySysSearchActivity.class,
                new Intent().putExtra("saleState", 3)).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("车蜡");
        activity.findViewById(R.id.btnSearch).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // 15 rows means page 1 of the first search has arrived.
        waitRows(list, 15);
        // the same search again fails: the next page is still page 2; page 3, refused, is asked for again by the footer's retry
        activity.findViewById(R.id.btnSearch).performClick();
        TestBackend.idleUntil(() -> "数据加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling to row 15 asks for page 2, which fills the list to 30.
        list.scrollToPosition(15);
        waitRows(list, 30);
        // Page 3 is refused, so the footer at position 30 offers a retry that is clicked here.
        SupplierTestSupport.retryFooter(list, 30);
        waitRows(list, 33);
        // Trace: page 1, the repeated page 1 that fails, page 2, the refused page 3, and page 3
        // again on retry.
        assertEquals(Arrays.asList("1", "1", "2", "3", "3"), pages);
    }
}
