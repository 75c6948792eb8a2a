/*
 * Drives LoginActivity under Robolectric against a local back end started before and stopped after
 * each test: one sign-in succeeds and one is rejected. Volley answers arrive on the main looper,
 * so each test polls with idleUntil before checking the saved token, toasts and whether the screen
 * finished.
 */
package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralmerex.util.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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
     * Builds and starts a fresh activity, fills both fields and taps login; the answer comes
     * later, so callers must wait for it.
     */
    private LoginActivity signIn(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void signingInStoresTheTokenAndReturnsToMain() throws Exception {
        final LoginActivity activity = signIn("13800000001", "123456");
        TestBackend.idleUntil(() -> activity.isFinishing());
        // The saved token must be one the back end issued, as found in its tokens map.
        assertTrue(backend.tokens.containsKey(TokenManager.getToken()));
        assertEquals("13800000001", TokenManager.getString("phone"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final LoginActivity activity = signIn("13800000001", "654321");
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // getToken gives "" when nothing is stored, so this shows no token was saved.
        assertEquals("", TokenManager.getToken());
        assertFalse(activity.isFinishing());
    }
}
