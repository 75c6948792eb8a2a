/*
 * Clears the stored token and then starts the login screen. FLAG_ACTIVITY_NEW_TASK is added when
 * the given context is not an activity, because such a context has no task to start the screen
 * into.
 */
package com.ralmerex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.online.LoginActivity;

/**
 * 登录失效（HTTP 401）时清除令牌并打开登录页
 */
public class LoginRedirector {

    public static void toLogin(Context context) {
        TokenManager.clearToken();
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
