/*
 * Signs in with phone and password: the password is hashed and posted to the login endpoint, and
 * on success the token, phone, level and staff id go to TokenManager before MainActivity is
 * brought to the front. The forgot-password link instead sends a reset code and opens
 * ResetPasswordActivity.
 */
package com.example.online;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.Md5Utils;
import com.ralmerex.util.PhoneUtils;
import com.ralmerex.util.SmsCodeSender;
import com.ralmerex.util.TokenManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号 + 密码，保存 token 及其它页面读取的账号信息后回到首页；忘记密码时先发验证码
 */
public class LoginActivity extends BaseFragmentActivity {
    private EditText mobileEdit, passwordEdit;

    @Override
    protected void initContentView() {
        setContentView(R.layout.aty_login);
    }

    @Override
    protected void initViews() {
        titleView.setText(R.string.login);
        mobileEdit = (EditText) findViewById(R.id.etMobile);
        passwordEdit = (EditText) findViewById(R.id.etPassword);
        // Prefills the phone saved by the last successful login.
        mobileEdit.setText(TokenManager.getString("phone"));
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.tvForgetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetCode();
            }
        });
    }

    /** 忘记密码：向输入的手机号发送修改密码的验证码（type 2），发出后到重置密码页 */
    private void sendResetCode() {
        // The phone is trimmed and must pass PhoneUtils before any code is sent.
        final String mobile = mobileEdit.getText().toString().trim();
        if (!PhoneUtils.isValidPhone(mobile)) {
            CommonUtils.showToast("请输入正确的手机号码");
            return;
        }
        SmsCodeSender.send(context, mobile, 2, new SmsCodeSender.Callback() {
            @Override
            public void onSent() {
                // Runs only after the code has been sent, and the reset screen gets the phone as
                // user_name; onError does nothing, so the user stays on this screen.
                startActivity(new Intent(context, ResetPasswordActivity.class).putExtra("user_name", mobile));
            }

            @Override
            public void onError() {
            }
        });
    }

    private void login() {
        final String mobile = mobileEdit.getText().toString().trim();
        // Unlike the phone, the password is not trimmed, so spaces count as part of it.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            CommonUtils.showToast("请输入手机号和密码");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", mobile);
            // Only the Md5Utils result is sent, never the typed password.
            body.put("password", Md5Utils.encrypt(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/api/member/login", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LoginInfo info = JsonUtils.fromJson(response.toString(), LoginInfo.class);
                // The server message is shown for both success and failure.
                CommonUtils.showToast(info.getMessage());
                // success is compared as the string "true"; any other value, including null, keeps
                // the user on this screen.
                if (!"true".equals(info.getSuccess())) {
                    return;
                }
                TokenManager.saveToken(info.getAccess_token());
                TokenManager.putString("phone", mobile);
                TokenManager.putString("level", info.getLevel());
                // An empty or null staffid is stored as 0, and a non-numeric one throws
                // NumberFormatException.
                TokenManager.putInt("staffId", TextUtils.isEmpty(info.getStaffid()) ? 0 : Integer.parseInt(info.getStaffid()));
                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP closes the screens above an existing MainActivity instead of stacking
                // another one, and finish then removes this screen too.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtils.showToast("网络错误，请稍后重试");
            }
        });
        // Sent once with no retry, so a timeout shows the network error toast.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }
}
