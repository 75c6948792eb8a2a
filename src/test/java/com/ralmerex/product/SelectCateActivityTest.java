/*
 * Drives the two-level category picker under Robolectric against a fresh BackendServer for each
 * test. The pick helper signs in, opens the top screen with the given flag and taps its first row.
 * It builds the child screen from the intent that tap starts, taps the child's second row, and
 * returns the intent the child screen starts. The two pick tests only check where that intent
 * points and what it carries. A third test saves an expired token first and expects the top screen
 * to send the user to LoginActivity.
 */
package com.ralmerex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.online.LoginActivity;
import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.model.Category;
import com.ralmerex.util.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Picking a category, then a child category, for the screen the flag names. */
@RunWith(RobolectricTestRunner.class)
public class SelectCateActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    /**
     * Gives the list an exact 720x1280 size and lays it out so getChildAt returns real row views;
     * an unlaid RecyclerView has no children, so getChildAt would return null and the click would
     * throw.
     */
    private static RecyclerView laidOut(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private Intent pick(int flag) throws Exception {
        TestBackend.signIn(backend, "13800000001");
        final SelectCateActivity top = Robolectric.buildActivity(SelectCateActivity.class, new Intent().putExtra("flag", flag)).setup().get();
        // The adapter starts empty, so this waits for both top-level categories to arrive from the
        // backend before laying out and tapping row 0.
        TestBackend.idleUntil(() -> ((RecyclerView) top.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 2);
        laidOut(top).getChildAt(0).performClick();
        Intent childrenIntent = shadowOf(top).getNextStartedActivity();
        SelectCateChildrenActivity children = Robolectric.buildActivity(SelectCateChildrenActivity.class, childrenIntent).setup().get();
        RecyclerView list = laidOut(children);
        // The child screen gets its rows from the intent alone, with no wait, so they must already
        // be there at setup.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        // After the child pick both pickers must be finishing, so neither stays on the back stack
        // under the next screen.
        assertTrue(children.isFinishing());
        assertTrue(top.isFinishing());
        return shadowOf(children).getNextStartedActivity();
    }

    @Test
    public void aChildCategoryGoesToAddProduct() throws Exception {
        Intent next = pick(0);
        assertEquals(AddProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("汽车配件", next.getStringExtra("cateName"));
        assertEquals("轮胎", next.<Category>getParcelableExtra("cate").getCategoryName());
    }

    @Test
    public void theWantToBuyFlagGoesToWantBuy() throws Exception {
        // With flag -222 the same two taps lead to WantBuyActivity, while flag 0 leads to
        // AddProductActivity.
        assertEquals(WantBuyActivity.class.getName(), pick(-222).getComponent().getClassName());
    }

    @Test
    public void anExpiredSignInGoesToLogin() throws Exception {
        TokenManager.saveToken("expired");
        final SelectCateActivity activity = Robolectric.buildActivity(SelectCateActivity.class).setup().get();
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
