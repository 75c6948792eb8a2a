/*
 * Covers the settings screens against a fresh backend where member 1 is signed in unless a test
 * signs in again. They are the shipping address list and editor with the three-level region
 * pickers, and the special fund balance, ledger and application with photo upload to the backend's
 * object store. Category agency, the about screen, and SyncedPreferences mirroring a prefs file to
 * external storage are covered too. Activity results and started intents are handed between
 * screens by hand through Robolectric shadows. Some tests read private SpecialFundsActivity fields
 * by reflection to wait for background work. Tests seed backend tables and read them back to check
 * what was saved.
 */
package com.ralmerex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.online.LoginActivity;
import com.example.online.R;
import com.example.online.TestBackend;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.util.DateUtils;
import com.ralmerex.util.TokenManager;
import com.zalbetec.core.storage.prefs.SyncedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Addresses, the special fund (balance, ledger, application), category agency, about, and SyncedPreferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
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
     * Counts adapter items, not laid-out children, so it works before any layout and includes
     * footer and empty-layout rows.
     */
    private static int count(android.app.Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void addressListShowsTheMembersAddressesOrTheEmptyView() throws Exception {
        AddressAdminActivity empty = Robolectric.buildActivity(AddressAdminActivity.class).setup().get();
        // The add button being shown marks that loading has ended.
        TestBackend.idleUntil(() -> empty.findViewById(R.id.btnAddress).isShown());
        // 会员 1 没有地址：列表里只有空布局一行
        assertEquals(1, count(empty));

        // Signing in again switches to member 2, who has two addresses.
        TestBackend.signIn(backend, "13800000002");
        AddressAdminActivity activity = Robolectric.buildActivity(AddressAdminActivity.class).setup().get();
        TestBackend.idleUntil(() -> count(activity) == 2);
    }

    /** The row of the screen's list, laid out. */
    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Measures and lays out on each call so holders exist for the current data; a position
        // that does not fit in 480x800 has no holder, and reading itemView then throws a
        // NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Saves the editor and hands its answer to the list under the list's request code, as the system would. */
    private static void save(AddressAdminActivity list, ShadowActivity.IntentForResult request, AddressEditActivity editor) throws Exception {
        editor.findViewById(R.id.btnSave).performClick();
        TestBackend.idleUntil(editor::isFinishing);
        // The result intent is passed as null, so the list gets only the request and result codes;
        // callers then wait for the reloaded list to show the change.
        list.onActivityResult(request.requestCode, shadowOf(editor).getResultCode(), null);
    }

    @Test
    public void addressIsAddedAndAnotherEditedThenBothShowInTheReloadedListAndTheStore() throws Exception {
        TestBackend.signIn(backend, "13800000002");
        AddressAdminActivity activity = Robolectric.buildActivity(AddressAdminActivity.class).setup().get();
        TestBackend.idleUntil(() -> count(activity) == 2);

        // 新增：收货人为空时提示且不保存；地区经省、市、区三级选择回到编辑页
        activity.findViewById(R.id.btnAddress).performClick();
        // The add button starts the editor for a result; the request record is kept so save can
        // replay the answer under its request code.
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<AddressEditActivity> adder = Robolectric.buildActivity(AddressEditActivity.class, add.intent).setup();
        ((TextView) adder.get().findViewById(R.id.etMobile)).setText("13900000005");
        ((TextView) adder.get().findViewById(R.id.etAddr)).setText("解放路 5 号");
        // With the receiver name empty, saving only toasts and the editor stays open.
        adder.get().findViewById(R.id.btnSave).performClick();
        assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) adder.get().findViewById(R.id.etRealName)).setText("王五");
        adder.get().findViewById(R.id.rlAddress).performClick();
        Intent next = shadowOf(adder.get()).getNextStartedActivity();
        // Each picker is built from the intent the previous screen started and its first row is
        // tapped; the area picker's intent goes back to the editor.
        for (Class<? extends Activity> picker : Arrays.asList(SelectRegionActivity.class, SelectCityActivity.class, SelectAreaActivity.class)) {
            Activity step = Robolectric.buildActivity(picker, next).setup().get();
            TestBackend.idleUntil(() -> count(step) > 0);
            row(step, 0).performClick();
            next = shadowOf(step).getNextStartedActivity();
        }
        // newIntent hands the chosen region to the existing editor, which fills in the region
        // text.
        adder.newIntent(next);
        assertEquals("浙江省杭州市西湖区", ((TextView) adder.get().findViewById(R.id.tvAddress)).getText().toString());
        save(activity, add, adder.get());
        // The new address makes the list three items long.
        TestBackend.idleUntil(() -> count(activity) == 3);

        // 编辑第 2 行的详细地址
        row(activity, 1).performClick();
        // Tapping a row also starts the editor for a result, here for the address in row 1.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        AddressEditActivity editor = Robolectric.buildActivity(AddressEditActivity.class, edit.intent).setup().get();
        ((TextView) editor.findViewById(R.id.etAddr)).setText("中山路 20 号");
        save(activity, edit, editor);
        // The list reloads after the edit; row 1 now shows its region followed by the edited
        // street, and the added address sits in row 2.
        TestBackend.idleUntil(() -> text(row(activity, 1), R.id.tvAddress).equals("江苏省南京市玄武区中山路 20 号"));
        // The ship-name view joins the name and the mobile with two spaces.
        assertEquals("王五  13900000005", text(row(activity, 2), R.id.tvShipName));
        assertEquals("浙江省杭州市西湖区解放路 5 号", text(row(activity, 2), R.id.tvAddress));

        Map<String, Object> added = backend.find("shippingAddresses", "shipAddressId", 3);
        // The added row, id 3, belongs to member 2 and stores region 111, the area picked through
        // the pickers.
        assertEquals("2 王五 111", BackendServer.text(added.get("memberId")) + " " + added.get("shipName") + " " + BackendServer.text(added.get("regionId")));
        assertEquals("中山路 20 号", backend.find("shippingAddresses", "shipAddressId", 2).get("address"));
    }

    @Test
    public void balanceIsShownAndAnExpiredTokenGoesToLogin() throws Exception {
        MySpecialFundsActivity activity = Robolectric.buildActivity(MySpecialFundsActivity.class).setup().get();
        TextView assets = (TextView) activity.findViewById(R.id.tvAssets);
        // The balance is shown with two decimals, for example 800.00.
        TestBackend.idleUntil(() -> "800.00".equals(assets.getText().toString()));
        activity.findViewById(R.id.rlTxjl).performClick();
        assertEquals(SpecialFundsListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An expired token makes the fund screen finish and start LoginActivity.
        TokenManager.saveToken("expired");
        MySpecialFundsActivity expired = Robolectric.buildActivity(MySpecialFundsActivity.class).setup().get();
        TestBackend.idleUntil(expired::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ledgerPagesWithinTheDateRangeAndRetriesTheFirstPage() throws Exception {
        // Seeds 25 ledger rows for member 1 dated today; row i gets minute i and amount -1 - i, so
        // i = 3 gives today plus 10:03:00 and -4.0.
        String today = DateUtils.getCurrentDate();
        for (int i = 0; i < 25; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("memberId", 1);
            row.put("remark", "订单支付 " + i);
            row.put("amount", -1.0 - i);
            row.put("addTime", today + String.format(" 10:%02d:00", i));
            backend.table("specialFundItems").add(row);
        }
        // 第一次加载失败（令牌失效），重试时仍要第 1 页
        TokenManager.saveToken("expired");
        SpecialFundsListActivity activity = Robolectric.buildActivity(SpecialFundsListActivity.class).setup().get();
        // Starting login shows that the first load failed; getNextStartedActivity also consumes
        // that intent.
        TestBackend.idleUntil(() -> shadowOf(activity).getNextStartedActivity() != null);
        TestBackend.signIn(backend, "13800000001");
        // The swipe layout's grandparent holds the state pages; clicking whichever one is shown
        // retries the load.
        android.view.ViewGroup pages = (android.view.ViewGroup) activity.findViewById(R.id.swipeLayout).getParent().getParent();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).isShown()) {
                pages.getChildAt(i).performClick();
            }
        }
        // 21 items are the first page of 20 rows plus the footer.
        TestBackend.idleUntil(() -> count(activity) == 21);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        // A layout 100000 px tall shows every row at once, so the list end is reached and the next
        // page loads without any scrolling.
        list.layout(0, 0, 480, 100000);
        // 25 行加页脚；2024 年的 3 条在默认日期范围外
        TestBackend.idleUntil(() -> count(activity) == 26);
        assertEquals("已经加载玩了~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applicationIsSavedUnderTheKeysItIsReadWith() throws Exception {
        Map<String, Object> rejected = new LinkedHashMap<>();
        // Key-value pairs flattened into one array; the loop takes each even index as a key and
        // the next one as its value, so the length must stay even.
        String[] fields = {"realName", "张三", "mobile", "13800000001", "idCardZhenUrl", "xall/a.jpg", "idCardFanUrl", "xall/b.jpg",
                "licenceUrl", "xall/c.jpg", "auditReason", "照片不清晰"};
        for (int i = 0; i < fields.length; i += 2) {
            rejected.put(fields[i], fields[i + 1]);
        }
        rejected.put("memberId", 1);
        rejected.put("applyAmount", 30000.0);
        // With auditState 2 the screen shows the stored audit reason and the edit button.
        rejected.put("auditState", 2);
        backend.table("specialFundApplies").add(rejected);
        SpecialFundsActivity activity = Robolectric.buildActivity(SpecialFundsActivity.class).setup().get();
        TextView reason = (TextView) activity.findViewById(R.id.tvAuditReason);
        TestBackend.idleUntil(() -> "照片不清晰".equals(reason.getText().toString()));
        assertTrue(activity.findViewById(R.id.btnEdit).isShown());
        activity.findViewById(R.id.btnEdit).performClick();

        activity.findViewById(R.id.tvSpecialAgreement).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("agreement").startsWith("申请人应如实填写资料"));
        // 相册选一张身份证正面照：经 com.ralmerex.oss 传到后端替身的对象存储
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "id.jpg");
        // The bytes come from TestBackend.png(9, 4); the same first argument, 9, is what
        // TestBackend.shows looks for on the reopened screen.
        java.nio.file.Files.write(photo.toPath(), TestBackend.png(9, 4));
        // the uploader is built on a worker thread once the storage credentials have come
        java.lang.reflect.Field uploader = SpecialFundsActivity.class.getDeclaredField("ossUploader");
        uploader.setAccessible(true);
        // Picking is held back until the private ossUploader field is set, so the pick never runs
        // before the uploader exists.
        TestBackend.idleUntil(() -> uploader.get(activity) != null);
        pickFront(activity, photo);
        // Waits for both the stored object row in the backend and the screen's own flag on the
        // front photo.
        TestBackend.idleUntil(() -> !backend.table("ossObjects").isEmpty() && frontStored(activity));
        activity.findViewById(R.id.btnSubmit).performClick();
        // Submitting without the agreement box checked only shows this toast.
        assertEquals("请选择同意《配件专项金申请协议》", ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioGroup) activity.findViewById(R.id.rgApplyAmount)).check(2);
        ((android.widget.CheckBox) activity.findViewById(R.id.cbAgree)).setChecked(true);
        activity.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(() -> "提交成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Object> apply = backend.table("specialFundApplies").get(0);
        // check(2) chose the option with id 2, which saves 50000.0 in place of the rejected
        // 30000.0.
        assertEquals(50000.0, apply.get("applyAmount"));
        // The front photo is saved under the new object key while the back keeps its earlier path,
        // and auditState goes back to 0.
        assertEquals(backend.table("ossObjects").get(0).get("objectKey"), apply.get("idCardZhenUrl"));
        assertEquals("xall/b.jpg", apply.get("idCardFanUrl"));
        assertEquals(0, apply.get("auditState"));
        // The state text changes on the same screen after submitting, with no reload.
        assertEquals("您的配件专项金申请已提交成功", ((TextView) activity.findViewById(R.id.tvStateDesc)).getText().toString());
        // reopened, the application shows the uploaded photo from the object store
        SpecialFundsActivity reopened = Robolectric.buildActivity(SpecialFundsActivity.class).setup().get();
        // The reopened screen loads the front photo through the backend's object store.
        TestBackend.idleUntil(() -> TestBackend.shows((android.widget.ImageView) reopened.findViewById(R.id.ivCardZm), 9));
    }

    /** Picks the photo as the ID card's front from the album, as the system would answer. */
    private static void pickFront(SpecialFundsActivity activity, File photo) {
        activity.findViewById(R.id.tvUploadZm).performClick();
        // The upload dialog's choose-image button starts the album for a result; the test answers
        // with RESULT_OK and a file URI for the photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChooseImg).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
    }

    /** Whether the screen has heard that the ID card's front photo is stored. */
    private static boolean frontStored(SpecialFundsActivity activity) throws Exception {
        java.lang.reflect.Field front = SpecialFundsActivity.class.getDeclaredField("idFrontProductImage");
        front.setAccessible(true);
        // isPost on the field's ProductImage is read as the stored flag; a null field would throw
        // a NullPointerException here.
        return ((com.ralmerex.model.ProductImage) front.get(activity)).isPost();
    }

    @Test
    public void aPhotoThatIsNotStoredIsToldAndTheApplicationWaitsForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "id.jpg");
        java.nio.file.Files.write(photo.toPath(), TestBackend.png(9, 4));
        SpecialFundsActivity activity = Robolectric.buildActivity(SpecialFundsActivity.class).setup().get();
        java.lang.reflect.Field uploader = SpecialFundsActivity.class.getDeclaredField("ossUploader");
        uploader.setAccessible(true);
        // Also waits for the amount radios to be filled, so the screen's data has loaded before
        // the pick.
        TestBackend.idleUntil(() -> uploader.get(activity) != null && ((android.view.ViewGroup) activity.findViewById(R.id.rgApplyAmount)).getChildCount() > 0);
        // the storage credentials have run out: the upload fails and the user is told
        backend.table("ossCredentials").forEach(credential -> credential.put("expiration", 0L));
        pickFront(activity, photo);
        TestBackend.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片上传失败"));
        // the submit uploads it again and saves nothing until it is stored
        backend.table("ossCredentials").forEach(credential -> credential.put("expiration", Long.MAX_VALUE));
        ((TextView) activity.findViewById(R.id.etRealName)).setText("张三");
        ((TextView) activity.findViewById(R.id.etMobile)).setText("13800000001");
        ((android.widget.CheckBox) activity.findViewById(R.id.cbAgree)).setChecked(true);
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("图片尚未上传成功，请稍后再提交", ShadowToast.getTextOfLatestToast());
        TestBackend.idleUntil(() -> frontStored(activity));
        assertTrue(backend.table("specialFundApplies").isEmpty());
        // A second submit after the upload succeeds saves the application with the new object key.
        activity.findViewById(R.id.btnSubmit).performClick();
        TestBackend.idleUntil(() -> "提交成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(backend.table("ossObjects").get(0).get("objectKey"), backend.table("specialFundApplies").get(0).get("idCardZhenUrl"));

        // no storage credentials at all: a picked photo closes the loading dialog and is told
        backend.route("/api/oss/getassumerole", call -> {
            // Every call to the credential route now fails with this message, which the new screen
            // shows as a toast when it opens.
            throw new BackendServer.Fail("存储服务暂不可用");
        });
        SpecialFundsActivity without = Robolectric.buildActivity(SpecialFundsActivity.class).setup().get();
        TestBackend.idleUntil(() -> "存储服务暂不可用".equals(ShadowToast.getTextOfLatestToast()));
        pickFront(without, photo);
        // With no credentials the pick must close the loading dialog and show the failure toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("图片上传失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryAgencySavesTheCheckedCategoriesAndAllAgentCanBeSwitchedBothWays() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribesActivity.class).putExtra("shopId", 2).putExtra("shopName", "分销小店");
        SubscribesActivity activity = Robolectric.buildActivity(SubscribesActivity.class, intent).setup().get();
        ExpandableListView tree = (ExpandableListView) activity.findViewById(R.id.expanListview);
        // Two category groups must load before the all-check is tapped.
        TestBackend.idleUntil(() -> tree.getExpandableListAdapter().getGroupCount() == 2);
        activity.findViewById(R.id.llAllCheck).performClick();
        View save = activity.findViewById(R.id.btnSave);
        save.performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        // After checking all categories and saving, shop 2 has three agent rows.
        List<Map<String, Object>> agents = backend.search(backend.table("categoryAgents"), "2", "agentShopId");
        assertEquals(3, agents.size());

        activity.findViewById(R.id.llAgent).performClick();
        // Keeps the current dialog so the next wait can tell a new success dialog from this one.
        final android.app.Dialog saved = ShadowDialog.getLatestDialog();
        save.performClick();
        // the screen has its answer once the success dialog shows again
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != saved && ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        // Turning all-agent on sets member 1's agentType to 1.
        assertEquals("1", BackendServer.text(backend.find("members", "memberId", 1).get("agentType")));
        // 关闭全部分销：代理类型改回 0，勾选的分类（关闭时清空）一并保存
        activity.findViewById(R.id.llAgent).performClick();
        save.performClick();
        // Turning it off sets agentType back to 0 and leaves no agent rows for shop 2.
        TestBackend.idleUntil(() -> "0".equals(BackendServer.text(backend.find("members", "memberId", 1).get("agentType")))
                && backend.search(backend.table("categoryAgents"), "2", "agentShopId").isEmpty());
    }

    @Test
    public void aboutDownloadsTheNewVersionSharesAndOpensHelp() throws Exception {
        TokenManager.setIgnoreUpdate(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version row shows the installed version, 3.6.7.
        assertEquals("当前版本3.6.7", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        activity.findViewById(R.id.rlUpdate).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download lands in the public Downloads folder under a name that carries the newer
        // version.
        File apk = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "online-3.6.8.apk");
        // Waits for a non-empty file and for the finished-download dialog with its positive
        // button.
        TestBackend.idleUntil(() -> apk.length() > 0 && ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        // 未获准安装应用：先提示下载完毕，点“立即安装”交给系统安装
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The install intent's data points at the downloaded file.
        assertEquals(apk.getPath(), install.getData().getPath());

        activity.findViewById(R.id.rlShare).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the first share target shows the success toast.
        shadowOf(board).clickOnItem(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rlUsedHelp).performClick();
        assertEquals(WebGoodsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncedPreferencesKeepsValuesInTheExternalStoreToo() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The external copy of these prefs lives at online_sync/synced.prefs under external
        // storage, as the last check shows.
        SyncedPreferences prefs = new SyncedPreferences(context, "online_sync", "synced", true, false);
        prefs.putString("deviceId", "abc");
        // commit returns true once the value is written.
        assertTrue(prefs.commit());
        assertEquals("abc", prefs.getString("deviceId"));

        // 再次打开时本地较新，复制到外部存储；本地文件被清掉后，新实例从外部存储读回
        new SyncedPreferences(context, "online_sync", "synced", true, false);
        // Clearing only the local prefs file leaves the external copy as the one place the value
        // can be read back from.
        context.getSharedPreferences("synced", 0).edit().clear().commit();
        assertEquals("abc", new SyncedPreferences(context, "online_sync", "synced", true, false).getString("deviceId"));

        SyncedPreferences again = new SyncedPreferences(context, "online_sync", "synced", true, false);
        again.remove("deviceId");
        again.commit();
        // A removed key reads back from a fresh instance as an empty string, not null.
        assertEquals("", new SyncedPreferences(context, "online_sync", "synced", true, false).getString("deviceId"));
        // The external file still exists and has content after the removal.
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "online_sync/synced.prefs").length() == 0);
    }
}
