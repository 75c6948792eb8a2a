/*
 * Exercises the review screen for completed order 1004 against a local test backend: picking a
 * photo, uploading it to the object-store table, saving the review, and the paths where the upload
 * fails, the order may not be reviewed or the sign-in has expired. start builds the screen from
 * the order's first item. pick writes a file and feeds it to the screen as a picker result. stored
 * reads the screen's private image list by reflection to learn when an upload has finished. Tests
 * that upload first wait, again by reflection, until the screen has built its uploader before they
 * touch the gallery.
 */
package com.ralmerex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.example.online.LoginActivity;
import com.example.online.R;
import com.example.online.TestBackend;
import com.google.gson.Gson;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.ProductImage;
import com.ralmerex.util.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Evaluating a completed order: marks, text and a photo uploaded to the object store. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateProductActivityTest {
    private BackendServer backend;
    /** the default data's completed order of member 2 that may be evaluated */
    private Map<String, Object> order;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Tests put values into this row before starting the screen and read canComment from it
        // after the review is saved.
        order = backend.find("orders", "orderId", 1004);
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    private EvaluateProductActivity start() {
        ArrayList<ItemGoods> items = new ArrayList<>();
        // Converts the stored item map to JSON with the backend's Gson, then back into an
        // ItemGoods parcelable with a plain Gson. Only the first item of the order is passed to
        // the screen.
        items.add(new Gson().fromJson(BackendServer.GSON.toJson(((List<?>) order.get("itemList")).get(0)), ItemGoods.class));
        Intent intent = new Intent().putExtra("orderId", 1004).putParcelableArrayListExtra("itemList", items);
        return Robolectric.buildActivity(EvaluateProductActivity.class, intent).setup().get();
    }

    @Test
    public void evaluatingUploadsThePhotoAndSavesTheReview() throws Exception {
        TestBackend.signIn(backend, "13800000002");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Writes a 7 by 5 image into the public pictures folder before the screen starts, so the
        // file exists when the picker opens.
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo.jpg"))) {
            out.write(TestBackend.png(7, 5));
        }
        final EvaluateProductActivity activity = start();
        // the uploader is built on a worker thread once the storage credentials have come
        Field uploader = EvaluateProductActivity.class.getDeclaredField("ossUploader");
        uploader.setAccessible(true);
        TestBackend.idleUntil(() -> uploader.get(activity) != null);

        GridView grid = (GridView) activity.findViewById(R.id.gridGallery);
        // Tapping the first grid cell starts the picker for a result. Its intent is then used to
        // build a real PickerActivity here.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        ((ListView) picker.findViewById(android.R.id.list)).setItemChecked(0, true);
        // Checks the first listed file and confirms. The picker's own result code and intent are
        // then handed back to the review screen.
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Lets the main looper run, for 100 ms, the work posted by the result before the test
        // polls for the finished upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestBackend.idleUntil(() -> stored(activity));
        Map<String, Object> object = backend.table("ossObjects").get(0);
        assertEquals("your-bucket-name", object.get("bucket"));
        // The stored object has the file's exact byte count, so the photo is uploaded unchanged.
        assertEquals(TestBackend.png(7, 5).length, ((Number) object.get("size")).intValue());

        ((EditText) activity.findViewById(R.id.etContent)).setText("很好用");
        // The middle rating is saved as mark 1, both as the review's mark and as the order
        // comment's credit mark checked below.
        activity.findViewById(R.id.rbMiddle).performClick();
        activity.findViewById(R.id.btnEstablish).performClick();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0L, ((Number) order.get("canComment")).longValue());
        Map<String, Object> comment = backend.table("productComments").get(backend.table("productComments").size() - 1);
        assertEquals("很好用", comment.get("reviewContent"));
        assertEquals(1L, ((Number) comment.get("reviewMark")).longValue());
        List<?> images = (List<?>) comment.get("commentImageList");
        // The review refers to the photo by its object key with a leading slash added.
        assertEquals("/" + object.get("objectKey"), ((Map<?, ?>) images.get(0)).get("imageFile"));
        assertEquals(1L, ((Number) backend.table("orderComments").get(0).get("creditMark")).longValue());

        // the photo shows again in the product's reviews, fetched from the object store
        ProductCommentActivity reviews = Robolectric.buildActivity(ProductCommentActivity.class,
                new Intent().putExtra("productId", ((Number) comment.get("productId")).intValue())).setup().get();
        RecyclerView list = (RecyclerView) reviews.findViewById(R.id.recyclerview);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Measures and lays out the list at 720 by 1280 so that row views exist to inspect.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.ivPic);
        TestBackend.idleUntil(() -> TestBackend.shows(photo, 7));
    }

    /** Starts the screen, waits for its uploader and hands it the file as the picker returns it (the storage credentials expired or not). */
    private EvaluateProductActivity pick(String name, boolean expired) throws Exception {
        // Follows the same steps as the first test up to the uploader. When expired is true, it
        // zeroes the stored credentials' expiration after the uploader was built, so the next
        // upload runs with expired credentials.
        TestBackend.signIn(backend, "13800000002");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TestBackend.png(7, 5));
        }
        final EvaluateProductActivity activity = start();
        Field uploader = EvaluateProductActivity.class.getDeclaredField("ossUploader");
        uploader.setAccessible(true);
        TestBackend.idleUntil(() -> uploader.get(activity) != null);
        if (expired) {
            backend.table("ossCredentials").get(0).put("expiration", 0L);
        }
        GridView grid = (GridView) activity.findViewById(R.id.gridGallery);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Skips the picker screen: the result is built by hand as a one-item select_result list
        // that holds the file's path.
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(file.getAbsolutePath()));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 19901026,
                new Intent().putParcelableArrayListExtra("select_result", picked));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void aPhotoWhoseNameHasNoExtensionIsUploaded() throws Exception {
        // The file name has no dot, and the object key built for it must not contain one either.
        pick("photo", false);
        TestBackend.idleUntil(() -> !backend.table("ossObjects").isEmpty());
        assertFalse(String.valueOf(backend.table("ossObjects").get(0).get("objectKey")).contains("."));
    }

    /** Whether the screen knows that its photo is stored. */
    private static boolean stored(EvaluateProductActivity activity) throws Exception {
        Field images = EvaluateProductActivity.class.getDeclaredField("productImages");
        images.setAccessible(true);
        List<?> list = (List<?>) images.get(activity);
        // True once the first image entry is marked as posted; false while the list is still
        // empty.
        return !list.isEmpty() && ((ProductImage) list.get(0)).isPost();
    }

    @Test
    public void aFailedPhotoUploadIsToldAndTheReviewWaitsForItsNewUpload() throws Exception {
        final EvaluateProductActivity activity = pick("photo.jpg", true);
        // The upload with expired credentials fails with a toast that begins with the failure
        // message, and no object is stored.
        TestBackend.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片上传失败"));
        assertTrue(backend.table("ossObjects").isEmpty());

        // the submit uploads the photo again and saves nothing yet; the next one saves its key
        backend.table("ossCredentials").get(0).put("expiration", Long.MAX_VALUE);
        // Review count before the first submit, used to show that this submit saves nothing while
        // the photo is not yet stored.
        int comments = backend.table("productComments").size();
        activity.findViewById(R.id.btnEstablish).performClick();
        // The toast is read right after the click, so the refusal happens before any network call
        // returns.
        assertEquals("图片尚未上传成功，请稍后再提交", ShadowToast.getTextOfLatestToast());
        TestBackend.idleUntil(() -> stored(activity));
        assertEquals(comments, backend.table("productComments").size());
        activity.findViewById(R.id.btnEstablish).performClick();
        TestBackend.idleUntil(activity::isFinishing);
        List<?> images = (List<?>) backend.table("productComments").get(backend.table("productComments").size() - 1).get("commentImageList");
        assertEquals("/" + backend.table("ossObjects").get(0).get("objectKey"), ((Map<?, ?>) images.get(0)).get("imageFile"));
    }

    @Test
    public void anOrderThatCannotBeEvaluatedStaysOpenWithTheServersMessage() throws Exception {
        TestBackend.signIn(backend, "13800000002");
        order.put("canComment", 0L);
        final EvaluateProductActivity activity = start();
        // Waits until a credentials row exists, so the screen's start-up requests have run before
        // the submit.
        TestBackend.idleUntil(() -> !backend.table("ossCredentials").isEmpty());
        activity.findViewById(R.id.btnEstablish).performClick();
        TestBackend.idleUntil(() -> "该订单不能评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A refused submit leaves the button enabled for another try.
        assertTrue(activity.findViewById(R.id.btnEstablish).isEnabled());
    }

    @Test
    public void anExpiredSignInGoesToLogin() throws Exception {
        // Saves a token the backend does not know. The screen's first call must send the user to
        // login and clear the stored token.
        TokenManager.saveToken("expired");
        final Activity activity = start();
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", TokenManager.getToken());
    }
}
