/*
 * Drives the distributor's order screens under Robolectric against a local backend that is started
 * and signed in before each test and stopped after it. One test waits for the tab lists of
 * DistributionOrderActivity to fill and then runs a keyword search from OrderSearchActivity. The
 * other runs the same search on two different search screens, each after a one-time refusal of
 * page 2, and checks that the refused page is fetched again.
 */
package com.ralmerex.supplier;

import static com.ralmerex.supplier.SupplierTestSupport.tabList;
import static com.ralmerex.supplier.SupplierTestSupport.waitRows;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.order.DistributionOrderActivity;
import com.ralmerex.order.OrderSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The distributor's distribution-order tabs and their search (which must send the token). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DistributionOrderTest {
    /**
     * Backend for one test, created in setUp and shut down in tearDown, so no data or refusals
     * carry over between tests.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Signs in with a different account from the seller tests, which is why these lists hold
        // distribution orders.
        TestBackend.signIn(backend, "13800000002");
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void tabsListTheDistributorsOrdersByStateAndSearchFindsThem() throws Exception {
        DistributionOrderActivity activity = Robolectric.buildActivity(DistributionOrderActivity.class).setup().get();
        // First tab (index 0) is expected to hold three orders of the seeded data, the third tab
        // (index 2) one.
        waitRows(tabList(activity, 0), 3);
        waitRows(tabList(activity, 2), 1);
        OrderSearchActivity search = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("机油");
        search.findViewById(R.id.btnSearch).performClick();
        // The keyword matches two seeded orders, so the result list must reach two rows.
        waitRows((RecyclerView) search.findViewById(R.id.recyclerview), 2);
    }

    @Test
    public void bothDistributionSearchesAskAgainForARefusedNextPage() throws Exception {
        // Adds copied rows based on order 201 so the results run past one page and a second page
        // has to be asked for.
        TestBackend.copies(backend, "distributionOrders", "orderId", 201, 16);
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(OrderSearchActivity.class,
                com.ralmerex.distributor.DistributionOrderSearchActivity.class)) {
            // Armed inside the loop so each of the two screens meets its own refusal of page 2.
            TestBackend.refuseOnce(backend, "/api/order/getdistributionlist", "2");
            android.app.Activity search = Robolectric.buildActivity(screen).setup().get();
            ((EditText) search.findViewById(R.id.etSearch)).setText("D2024");
            search.findViewById(R.id.btnSearch).performClick();
            // 15 is the row count the list holds once the first page has arrived, the point at
            // which page 2 is requested.
            TestBackend.refusedPageIsAskedAgain((RecyclerView) search.findViewById(R.id.recyclerview), 15);
        }
    }
}
