/*
 * Opens the coupon picker for one Shop parsed from JSON, worth 259.0 with a single product, with
 * coupon type 2 and a list of coupon ids already chosen for other shops. A fresh backend is
 * started and a member is signed in by mobile before each test. One test expects a single usable
 * coupon, taps its use button and reads back the result code and the parcelled coupon. The other
 * passes id 1 as already chosen and waits for the empty page.
 */
package com.ralmerex.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.Shop;
import com.ralmerex.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Picking a coupon for one shop of an order. */
@RunWith(RobolectricTestRunner.class)
public class SelectCouponActivityTest {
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

    /**
     * The varargs let callers pass no ids, which gives an empty int array, or the ids already
     * taken elsewhere; the array travels as the selectedIdList extra.
     */
    private SelectCouponActivity start(int... selectedIds) {
        Shop shop = JsonUtils.fromJson("{\"shopId\":1,\"productAmount\":259.0,\"productList\":[{\"productId\":101,\"skuId\":1,\"buyNum\":1,\"cprice\":259.0}]}", Shop.class);
        Intent intent = new Intent().putExtra("cpnType", 2).putExtra("shop", shop).putExtra("selectedIdList", selectedIds);
        return Robolectric.buildActivity(SelectCouponActivity.class, intent).setup().get();
    }

    @Test
    public void theUsableCouponIsListedAndReturnedWhenTapped() throws Exception {
        final SelectCouponActivity activity = start();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // ticket 2 needs 500, ticket 3 has expired, ticket 4 is a red packet
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).findViewById(R.id.tvImmediateUse).performClick();
        // The use button sets result code 2, not RESULT_OK (-1), and puts the chosen coupon, worth
        // 20.0, in the result intent.
        assertEquals(2, shadowOf(activity).getResultCode());
        CouponModel coupon = shadowOf(activity).getResultIntent().getParcelableExtra("coupon");
        assertEquals(20.0, coupon.getPrice(), 0);
    }

    @Test
    public void aCouponChosenForAnotherShopIsLeftOut() throws Exception {
        final SelectCouponActivity activity = start(1);
        // With coupon 1 left out nothing is usable, so the test passes only once the page at index
        // 2 of the list's parent, the empty page, turns visible; there is no other assertion.
        final ViewGroup pages = (ViewGroup) activity.findViewById(R.id.recyclerview).getParent();
        // the pages are loading, error, empty and content, in this order
        TestBackend.idleUntil(() -> pages.getChildAt(2).getVisibility() == View.VISIBLE);
    }
}
