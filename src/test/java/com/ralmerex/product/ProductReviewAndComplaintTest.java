/*
 * Tests a product's complaint form and its review list against a local test backend signed in as
 * one member. startFeedback opens the form for product 101 with two complaint types parsed from
 * JSON. The complaint tests pick a type from the dialog list, fill in the text and submit, or
 * check the validation toasts. The review-list tests check ordering, the end footer, the retry of
 * a failed later page, image-list spacing on recycled rows and the empty page.
 */
package com.ralmerex.product;

import static com.example.online.TestBackend.copies;
import static com.ralmerex.product.GoldTopicTest.failedPageIsAskedAgain;
import static com.example.online.TestBackend.failing;
import static com.ralmerex.product.GoldTopicTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.TestBackend;
import com.google.gson.Gson;
import com.ralmerex.model.ComplaintType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** A product's complaint form and its review list. */
@RunWith(RobolectricTestRunner.class)
public class ProductReviewAndComplaintTest {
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

    private FeedbackActivity startFeedback() {
        ComplaintType[] types = new Gson().fromJson("[{\"text\":\"假冒伪劣\",\"value\":\"1\"},{\"text\":\"描述不符\",\"value\":\"2\"}]", ComplaintType[].class);
        Intent intent = new Intent().putExtra("productId", 101).putParcelableArrayListExtra("complainttypeList", new ArrayList<>(Arrays.asList(types)));
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void aComplaintWithTypeAndTextIsSaved() throws Exception {
        final FeedbackActivity activity = startFeedback();
        activity.findViewById(R.id.rlFeedType).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // Position 1 is the second type, and its value 2 is what the saved complaint must carry.
        list.performItemClick(null, 1, 1);
        assertEquals("描述不符", ((TextView) activity.findViewById(R.id.tvFeedback)).getText().toString());
        ((EditText) activity.findViewById(R.id.etProductName)).setText("和图片不一样 & 偏小");
        // The text contains an ampersand, which is checked below to arrive unchanged.
        activity.findViewById(R.id.tvSumbit).performClick();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals("投诉已提交", ShadowToast.getTextOfLatestToast());
        assertEquals("2", backend.table("complaints").get(0).get("complaintType"));
        assertEquals("和图片不一样 & 偏小", backend.table("complaints").get(0).get("intro"));
    }

    @Test
    public void aComplaintNeedsATypeAndText() {
        FeedbackActivity activity = startFeedback();
        ((EditText) activity.findViewById(R.id.etProductName)).setText("偏小");
        // Submitting with text but no type is refused first.
        activity.findViewById(R.id.tvSumbit).performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rlFeedType).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ((EditText) activity.findViewById(R.id.etProductName)).setText("   ");
        // Once a type is chosen, text made only of spaces counts as empty.
        activity.findViewById(R.id.tvSumbit).performClick();
        assertEquals("请填写反馈信息", ShadowToast.getTextOfLatestToast());
        // Neither refusal stores a complaint or closes the form.
        assertTrue(backend.table("complaints").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theReviewsOfAProductAreListedNewestFirst() throws Exception {
        final ProductCommentActivity activity = Robolectric.buildActivity(ProductCommentActivity.class,
                new Intent().putExtra("productId", 101)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // two reviews and the end footer: the page is shorter than pageSize
        assertEquals(3, list.getAdapter().getItemCount());
        // The first child is the newest review.
        assertEquals("包装一般", ((TextView) list.getChildAt(0).findViewById(R.id.tvReviewContent)).getText().toString());
    }

    @Test
    public void aLongReviewListKeepsOneImageSpacingARowAndAsksAgainForAFailedPage() throws Exception {
        // More than 20 reviews give a second page, and the route records each pageIndex that is
        // asked.
        copies(backend, "productComments", "commentId", 1, 22);
        List<String> asked = failing(backend, "/api/product/getproductcommentlist", ".ef", call -> BackendServer.page(backend.table("productComments"), call));
        final ProductCommentActivity activity = Robolectric.buildActivity(ProductCommentActivity.class,
                new Intent().putExtra("productId", 101)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        TestBackend.idleUntil(() -> rows(list) == 20);
        // scrolled down, rows on views recycled from the top and on new ones alike have one spacing
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 640);
        // Thirty scrolls of 100 px move 3000 px through a 640 px window. Rows are then bound both
        // to views recycled from the top and to new ones.
        for (int i = 0; i < 30; i++) {
            list.scrollBy(0, 100);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView images = (RecyclerView) list.getChildAt(i).findViewById(R.id.commentRecyclerview);
            // Rows without an image list pass. Each image list must carry exactly one item
            // decoration, so rebinding a recycled row adds no extra spacing.
            assertEquals(1, images == null ? 1 : images.getItemDecorationCount());
        }
        failedPageIsAskedAgain(list, 2);
        // Page 1 is asked once, then page 2 three times: two failures and the retry that succeeds.
        assertEquals(Arrays.asList("1", "2", "2", "2"), asked);
    }

    @Test
    public void aProductWithoutReviewsShowsTheEmptyPage() throws Exception {
        final ProductCommentActivity activity = Robolectric.buildActivity(ProductCommentActivity.class,
                new Intent().putExtra("productId", 999)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        final ViewGroup pages = (ViewGroup) list.getParent();
        // the pages are loading, error, empty and content, in this order
        TestBackend.idleUntil(() -> pages.getChildAt(2).getVisibility() == View.VISIBLE);
        // The empty page shows with no rows and no footer in the adapter.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
