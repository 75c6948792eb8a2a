/*
 * Lets a signed-in user reset the six-digit payment password after confirming an SMS code.
 * initView wires the code field, the two password fields, the send-code label, the confirm button
 * and two eye icons to onClick, which dispatches to sendSmsCode, submitNewPassword or a visibility
 * toggle. sendSmsCode asks SmsCodeSender to text the stored phone number and, once it is sent,
 * starts a 60-second countdown driven by handler and countdownRunnable. submitNewPassword
 * validates the inputs locally, hashes the password with Md5Utils and POSTs it with the code as
 * JSON, closing the screen only on a successful result.
 */
package com.ralmerex.set;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.Md5Utils;
import com.ralmerex.util.SmsCodeSender;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPwdActivity extends BaseActivity2 implements View.OnClickListener {
    private ClearEditText newPassword;
    private ClearEditText rePassword;
    private ClearEditText smsCode;
    private Button okButton;
    private TextView smsButton;
    private ImageView showPasswordIcon;
    private ImageView showRePasswordIcon;
    /**
     * Both flags start false, so the first tap on an eye icon switches that field to plain text.
     */
    private boolean passwordVisible;
    private boolean rePasswordVisible;

    /**
     * Passed unchanged to SmsCodeSender to choose the kind of code requested.
     */
    private int smsType = 2;//重置支付密码

    @Override
    protected void initView(View v) {
        smsCode = (ClearEditText) v.findViewById(R.id.etSmsverify);
        smsButton = (TextView) v.findViewById(R.id.tvSmsverify);
        newPassword = (ClearEditText) v.findViewById(R.id.etNewPassword);
        rePassword = (ClearEditText) v.findViewById(R.id.etRePassword);
        smsButton.setOnClickListener(this);
        okButton = (Button) v.findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        showPasswordIcon = (ImageView) v.findViewById(R.id.ivShowPassword);
        showPasswordIcon.setOnClickListener(this);
        showRePasswordIcon = (ImageView) v.findViewById(R.id.ivShowRePassword);
        showRePasswordIcon.setOnClickListener(this);
    }

    private void submitNewPassword() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        // The new password must be exactly six characters, all digits: "123456" passes, while
        // "12345" or "12a456" stop here with a toast.
        if (newPassword.getText().toString().length() != 6 || !TextUtils.isDigitsOnly(newPassword.getText().toString())) {
            CommonUtils.showToast("请输入6位数字作为密码！");
            return;
        }
        // Exact string comparison, so the confirmation must match character for character.
        if (!rePassword.getText().toString().equals(newPassword.getText().toString())){
            CommonUtils.showToast("两次输入的密码不一样！");
            return;
        }
        // Only the characters of the code are checked; an empty code passes, since isDigitsOnly
        // finds no non-digit character in it.
        if (!TextUtils.isDigitsOnly(smsCode.getText().toString())){
            CommonUtils.showToast("输入验证码格式错误");
            return;
        }
        //提交数据修改
        String password = Md5Utils.encrypt(newPassword.getText().toString());
        // Only the MD5 digest of the password is sent, under "paypwd", next to the verification
        // code as typed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("verifyCode", smsCode.getText().toString());
            jsonObject.put("paypwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog stays up until one of the two listeners dismisses it.
        LoadingDialog.show(context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.autoparts.example/api/member/resetpaypwd", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                LoadingDialog.dismiss();
                CommonUtils.log("jsonObject>>>" + jsonObject.toString());
                // On success the activity finishes and the server's message is still toasted; on
                // failure the same message explains the rejection; a null parse result shows the
                // generic failure text.
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    ResultData data = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                    if (data == null) {
                        CommonUtils.showToastRes(R.string.data_fail);
                        return;
                    }
                    if (data.isSuccess()) {
                        finish();
                    }
                    CommonUtils.showToast(data.getMessage());
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                // Failures are sorted by how far the request got: no error object gives the
                // data-failure text, no response or a response without body gives the no-network
                // text, and a reply with a body gives the data-failure text.
                if (volleyError == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (volleyError.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.not_network);
                } else if (volleyError.networkResponse.data == null) {
                    CommonUtils.showToastRes(R.string.not_network);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Read when Volley builds the request, so the current token goes out as a Bearer
                // Authorization header.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    /**
     * Created while the activity is constructed, so it posts to that thread's looper and the
     * runnable can update smsButton directly.
     */
    Handler handler = new Handler();
    /**
     * Seconds left before another code may be requested; set back to 60 when the countdown ends.
     */
    private int countdown = 60;//倒计时
    /**
     * Each run decrements and redraws: the label reads 60 when sending succeeds, 59 one second
     * later, and at 0 the button is re-enabled and restyled, countdown returns to 60 and nothing
     * more is scheduled.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            smsButton.setText(countdown + "秒后重发");
            if (countdown == 0) {
                smsButton.setEnabled(true);
                smsButton.setText("获取验证码");
                smsButton.setTextColor(ContextCompat.getColor(context, R.color.txt_82));
                smsButton.setBackgroundResource(R.drawable.bg_status_daid);
                countdown = 60;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void sendSmsCode() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        // Disabled while the send is in flight so repeated taps cannot request several codes;
        // onError turns it back on.
        smsButton.setEnabled(false);
        // The phone number is the value TokenManager keeps under "phone".
        SmsCodeSender.send(context, TokenManager.getString("phone"), smsType, new SmsCodeSender.Callback() {
            @Override
            public void onSent() {
                smsButton.setEnabled(true);
                smsButton.setText(countdown + "秒后重发");
                smsButton.setEnabled(false);
                smsButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                smsButton.setBackgroundResource(R.drawable.bg_status_daid_p);
                // The first tick comes one second after the label shows the full countdown.
                handler.postDelayed(countdownRunnable, 1000);
            }

            @Override
            public void onError() {
                smsButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk://确定
                submitNewPassword();
                break;
            case R.id.tvSmsverify://获取验证码
                sendSmsCode();
                break;
            case R.id.ivShowPassword://切换密码状态
                if (passwordVisible) {
                    showPasswordIcon.setImageResource(R.drawable.icon_eye);
                    passwordVisible = false;
                    //隐藏密码
                    newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPasswordIcon.setImageResource(R.drawable.icon_eyes);
                    passwordVisible = true;
                    //明文显示
                    newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is placed back at
                // the end of any existing text; an empty field is skipped.
                if (newPassword.getText().toString().length() > 0) {
                    newPassword.setSelection(newPassword.getText().toString().length());
                }
                break;
            case R.id.ivShowRePassword://切换密码状态
                if (rePasswordVisible) {
                    showRePasswordIcon.setImageResource(R.drawable.icon_eye);
                    rePasswordVisible = false;
                    //隐藏密码
                    rePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showRePasswordIcon.setImageResource(R.drawable.icon_eyes);
                    rePasswordVisible = true;
                    //明文显示
                    rePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                if (rePassword.getText().toString().length() > 0) {
                    rePassword.setSelection(rePassword.getText().toString().length());
                }
                break;
             default:
                 break;
        }
    }

    @Override
    protected void initTitle() {
        titleView.setText("重置支付密码");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView() {
        View v = CommonUtils.inflate(R.layout.aty_payment_pwd);
        initView(v);
        return v;
    }

    @Override
    protected View createEmptyView() {
        // No empty view is supplied for this screen.
        return null;
    }

    @Override
    protected void loadData() {
        // Nothing is fetched up front; the form is shown at once.
        showContent();
    }
}
