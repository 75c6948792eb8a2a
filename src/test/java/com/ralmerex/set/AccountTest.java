/*
 * Walks the sign-up and password screens against a fresh backend per test. tearDown also clears
 * the system property that supplies a located city. Verification codes are read straight from the
 * backend's smsCodes table after the SMS button is tapped. Moving between screens is replayed by
 * taking each started intent from the shadow activity and building the next activity from it. Each
 * test then checks what the backend stored, such as the MD5 of a password, the region id, the city
 * or an issued token.
 */
package com.ralmerex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.online.AuthenticationActivity;
import com.example.online.LoginActivity;
import com.example.online.R;
import com.example.online.RegisterInfoActivity;
import com.example.online.ResetPasswordActivity;
import com.example.online.TestBackend;
import com.ralmerex.util.Md5Utils;
import com.ralmerex.util.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

/** Registration with the region picker and the location, the login and pay password resets. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
        // Clearing it keeps the located city set by one test from leaking into later tests that
        // run in the same JVM.
        System.clearProperty("online.location.city");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the SMS button and returns the code the stand-in sent to the mobile. */
    private String sendCode(Activity activity, String mobile) throws Exception {
        // Reads row 0 of smsCodes, so it relies on this being the only code sent so far; the
        // mobile argument plays no part in the lookup.
        activity.findViewById(R.id.tvSmsverify).performClick();
        TestBackend.idleUntil(() -> !backend.table("smsCodes").isEmpty());
        return String.valueOf(backend.table("smsCodes").get(0).get("code"));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the first row of a picker screen's list. */
    private static Intent pickFirst(Activity picker) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerview);
        // measure(0, 0) passes UNSPECIFIED specs, and the 480x800 layout then creates the view
        // holder at position 0 so it can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return next(picker);
    }

    @Test
    public void supplierRegistersWithTheRegionPickedThroughProvinceCityArea() throws Exception {
        ActivityController<RegisterInfoActivity> controller = Robolectric.buildActivity(RegisterInfoActivity.class).setup();
        RegisterInfoActivity activity = controller.get();
        ((android.widget.RadioButton) activity.findViewById(R.id.rbSupplier)).setChecked(true);
        type(activity, R.id.etMobile, "13900000009");
        String code = sendCode(activity, "13900000009");

        activity.findViewById(R.id.rlAddress).performClick();
        Intent toRegion = next(activity);
        // The registration screen starts the region picker with flag -333.
        assertEquals(-333, toRegion.getIntExtra("flag", 0));
        SelectRegionActivity region = Robolectric.buildActivity(SelectRegionActivity.class, toRegion).setup().get();
        // Only the region screen is waited on for its two rows; the city and area screens are
        // tapped straight after setup.
        TestBackend.idleUntil(() -> ((RecyclerView) region.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 2);
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, pickFirst(region)).setup().get();
        SelectAreaActivity area = Robolectric.buildActivity(SelectAreaActivity.class, pickFirst(city)).setup().get();
        Intent back = pickFirst(area);
        // The area pick goes back to the registration screen through a newly started intent rather
        // than an activity result, and all three pickers finish.
        assertEquals(RegisterInfoActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(area.isFinishing() && region.isFinishing() && city.isFinishing());
        // Delivering the intent through the controller runs onNewIntent on the same registration
        // activity, which fills in the address text.
        controller.newIntent(back);
        assertEquals("浙江省杭州市西湖区", ((TextView) activity.findViewById(R.id.tvAddress)).getText().toString());

        type(activity, R.id.etVerifyCode, code);
        type(activity, R.id.etPassword, "abc123");
        type(activity, R.id.etRealName, "王五");
        type(activity, R.id.etCompanyName, "王五汽配");
        type(activity, R.id.etShopName, "王五小店");
        ((android.widget.CheckBox) activity.findViewById(R.id.cbAgree)).setChecked(true);
        activity.findViewById(R.id.btnRegister).performClick();
        // The screen finishes only after the backend accepts the registration, so waiting on
        // isFinishing also waits for that round trip.
        TestBackend.idleUntil(activity::isFinishing);

        Map<String, Object> member = backend.find("members", "mobile", "13900000009");
        // The backend holds Md5Utils.encrypt of the password, and the region id is 111, the area
        // picked from the first rows.
        assertEquals(Md5Utils.encrypt("abc123"), member.get("password"));
        assertEquals("111", BackendServer.text(member.get("regionId")));
        // A supplier goes on to AuthenticationActivity with the company name and the new member's
        // id as extras.
        Intent auth = next(activity);
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("王五汽配", auth.getStringExtra("companyName"));
        assertEquals(BackendServer.text(member.get("memberId")), String.valueOf(auth.getIntExtra("memberId", 0)));
    }

    @Test
    public void distributorSendsTheLocatedCityAndAWrongCodeIsRefused() throws Exception {
        // The property supplies the located city, and the location permission is granted before
        // the screen opens.
        System.setProperty("online.location.city", "杭州市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // rbSupplier stays unchecked here, so this registers the other role and picks no region.
        RegisterInfoActivity activity = Robolectric.buildActivity(RegisterInfoActivity.class).setup().get();
        type(activity, R.id.etMobile, "13900000008");
        String code = sendCode(activity, "13900000008");
        type(activity, R.id.etPassword, "abc123");
        ((android.widget.CheckBox) activity.findViewById(R.id.cbAgree)).setChecked(true);

        // Picks a code that must differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(activity, R.id.etVerifyCode, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btnRegister).performClick();
        TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave no member row for this mobile.
        assertTrue(backend.search(backend.table("members"), "13900000008", "mobile").isEmpty());

        type(activity, R.id.etVerifyCode, code);
        activity.findViewById(R.id.btnRegister).performClick();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals("杭州市", backend.find("members", "mobile", "13900000008").get("city"));
        // Unlike a supplier, this role finishes without starting another screen.
        assertNull(next(activity));
    }

    @Test
    public void forgottenPasswordIsResetFromTheLoginScreenAndSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only ten digits, so the forgotten-password link shows the asserted toast and does not
        // open the reset screen.
        type(login, R.id.etMobile, "1380000000");
        login.findViewById(R.id.tvForgetPassword).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etMobile, "13800000002");
        login.findViewById(R.id.tvForgetPassword).performClick();
        TestBackend.idleUntil(() -> !backend.table("smsCodes").isEmpty());
        String code = String.valueOf(backend.table("smsCodes").get(0).get("code"));
        // The code is read from the backend first, then the test waits for the login screen to
        // start the reset screen and builds it from that intent.
        TestBackend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, next(login)).setup().get();
        type(activity, R.id.etSmsverify, code);
        type(activity, R.id.etNewPassword, "newpass1");
        type(activity, R.id.etRePassword, "newpass2");
        activity.findViewById(R.id.btnNextStep).performClick();
        // Different new and repeated passwords only give this toast; the screen stays open.
        assertEquals("两次输入的密码不一样！", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.etRePassword, "newpass1");
        activity.findViewById(R.id.btnNextStep).performClick();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals(Md5Utils.encrypt("newpass1"), backend.find("members", "mobile", "13800000002").get("password"));
        // After a reset the login screen is started again with the mobile filled in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next(activity)).setup().get();
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.etMobile)).getText().toString());
        type(again, R.id.etPassword, "newpass1");
        again.findViewById(R.id.btnLogin).performClick();
        TestBackend.idleUntil(again::isFinishing);
        // A successful login saves a token that the backend has issued.
        assertTrue(backend.tokens.containsKey(TokenManager.getToken()));
    }

    @Test
    public void payPasswordIsResetWithTheCodeSentToTheSignedInMobile() throws Exception {
        TestBackend.signIn(backend, "13800000001");
        // The pay-password screen sends the code to the stored phone value, which the smsCodes
        // check below confirms.
        TokenManager.putString("phone", "13800000001");
        PaymentPwdActivity activity = Robolectric.buildActivity(PaymentPwdActivity.class).setup().get();
        String code = sendCode(activity, "13800000001");
        assertEquals("13800000001", backend.table("smsCodes").get(0).get("mobile"));
        type(activity, R.id.etNewPassword, "654321");
        type(activity, R.id.etRePassword, "654321");
        type(activity, R.id.etSmsverify, code);
        activity.findViewById(R.id.btnOk).performClick();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals("支付密码重置成功", ShadowToast.getTextOfLatestToast());
        // 支付时用同一个 MD5
        assertEquals(Md5Utils.encrypt("654321"), backend.find("members", "mobile", "13800000001").get("payPassword"));
    }
}
