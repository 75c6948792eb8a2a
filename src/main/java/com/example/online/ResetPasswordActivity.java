/*
 * Sets a new login password for the account passed in the user_name extra; the user confirms the
 * change with a typed SMS code. The send button is locked in a 60-second countdown as soon as the
 * screen opens, and sendSmsCode can request a fresh code once that ends; both paths share one
 * handler and counter. submitNewPassword checks the two password fields and the code, then posts
 * the mobile, the code and the Md5Utils.encrypt output as JSON to the forgetpassword endpoint. On
 * success the screen closes, stores the phone number through TokenManager and opens LoginActivity.
 */
package com.example.online;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.model.ResultData;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.Md5Utils;
import com.ralmerex.util.SmsCodeSender;
import com.ralmerex.util.TokenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ClearEditText newPasswordInput, rePasswordInput, smsCodeInput;
	private Button nextStepButton;
	private TextView smsSendButton;// 重新发送

	private ImageView passwordToggleView, rePasswordToggleView;

	/**
	 * Read from the user_name extra; it is both the SMS target and the value sent under the mobile
	 * key.
	 */
	private String userName;

	/** 是否显示登录密码 */
	private boolean passwordVisible, rePasswordVisible;

	/** 短信验证码类型--1：注册 2：更改密码 */
	private int smsCodeTypeValue = 2;

	@Override
	protected void initContentView() {
		setContentView(R.layout.aty_reset_pwd);
	}

	/**
	 * Binds the views and locks the send button in the countdown straight away, without waiting
	 * for a send; countdownRunnable unlocks it after 60 ticks.
	 */
	@Override
	protected void initViews() {
		titleView.setText("重置登录密码");
		backView.setVisibility(View.VISIBLE);

		userName = getIntent().getStringExtra("user_name");
		smsCodeInput = (ClearEditText) findViewById(R.id.etSmsverify);
		smsSendButton = (TextView) findViewById(R.id.tvSmsverify);
		newPasswordInput = (ClearEditText) findViewById(R.id.etNewPassword);
		rePasswordInput = (ClearEditText) findViewById(R.id.etRePassword);
		nextStepButton = (Button) findViewById(R.id.btnNextStep);
		nextStepButton.setOnClickListener(this);
		smsSendButton.setOnClickListener(this);
		smsSendButton.setText(countdownSeconds + "秒后重发");
		smsSendButton.setEnabled(false);
		smsSendButton.setTextColor(ContextCompat.getColor(context, R.color.white));
		smsSendButton.setBackgroundResource(R.color.txt_xian_gray);
		handler.postDelayed(countdownRunnable, 1000);

		passwordToggleView = (ImageView) findViewById(R.id.ivShowPassword);
		rePasswordToggleView = (ImageView) findViewById(R.id.ivShowRePassword);
	}

	/**
	 * 提交密码
	 */
	private void submitNewPassword() {

		if (!CommonUtils.isNetworkAvailable()) {// 没有连接到网络
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		// Length must be 6 to 18 inclusive. The confirmation must then equal it exactly as a
		// string, so a trailing space in either field makes them differ.
		if (newPasswordInput.getText().toString().length() < 6
				|| newPasswordInput.getText().toString().length() > 18) {
			CommonUtils.showToast("请输入6~18位的登录密码！");
			return;
		}
		if (!rePasswordInput.getText().toString()
				.equals(newPasswordInput.getText().toString())) {
			CommonUtils.showToast("两次输入的密码不一样！");
			return;
		}

		// isDigitsOnly is true for an empty string, so an empty code is not rejected here and is
		// sent to the server as is.
		if (!TextUtils.isDigitsOnly(smsCodeInput.getText().toString())) {
			CommonUtils.showToast("输入验证码格式错误");
			return;
		}

		// This query-style string is only written to the log; the request itself sends the JSON
		// body built below.
		String url = "?user_name=" + userName + "&user_pwd="
				+ "******" + "&verifycode="
				+ smsCodeInput.getText().toString();
		CommonUtils.log(">>>" + url);

		// Disabled during the request and re-enabled in both listeners, so a failed attempt can be
		// retried.
		nextStepButton.setEnabled(false);

		String encryptedPassword = Md5Utils.encrypt(newPasswordInput.getText()
				.toString());// 密码加密

		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("mobile", userName);
			mJsonObject.put("verifyCode", smsCodeInput.getText().toString());
			mJsonObject.put("password", encryptedPassword);
			CommonUtils.log(">>>" + mJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadingDialog.show(context);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, "https://api.shop.example/api/other/forgetpassword", mJsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						nextStepButton.setEnabled(true);
						LoadingDialog.dismiss();
						CommonUtils.log("jsonObject>>>"
								+ jsonObject.toString());

						if (TextUtils.isEmpty(jsonObject.toString())) {
							CommonUtils.showToastRes(R.string.data_fail);
							return;
						}
						ResultData resultData = JsonUtils.fromJson(
								jsonObject.toString(), ResultData.class);
						if (resultData == null) {
							CommonUtils.showToastRes(R.string.data_fail);
							return;
						}
						// The token is cleared for every reply that parses, before success is
						// checked.
						TokenManager.clearToken();
						// On success the mobile number is stored under phone before LoginActivity
						// opens; the server message is shown either way.
						if (resultData.isSuccess()) {
							finish();
							TokenManager.putString("phone", userName);
							Intent intent = new Intent(context, LoginActivity.class);
							startActivity(intent);
						}
						CommonUtils.showToast(resultData.getMessage());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Missing response or missing body counts as a network problem; any other
						// error is shown as a data failure.
						nextStepButton.setEnabled(true);
						LoadingDialog.dismiss();
						if (volleyError == null) {
							CommonUtils.showToastRes(R.string.data_fail);
							return;
						}
						if (volleyError.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
							return;
						}
						if (volleyError.networkResponse.data == null) {
							CommonUtils.showToastRes(R.string.not_network);
							return;
						}
						CommonUtils.showToastRes(R.string.data_fail);
					}
				});
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(
				jsonObjectRequest);

	}

	/**
	 * 发送短信验证码
	 */
	private void sendSmsCode() {
		if (!CommonUtils.isNetworkAvailable()) {// 没有连接到网络
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		// onError re-enables the button; onSent keeps it disabled and starts a fresh countdown.
		smsSendButton.setEnabled(false);
		SmsCodeSender.send(context, userName, smsCodeTypeValue,
				new SmsCodeSender.Callback() {
					@Override
					public void onSent() {
						smsSendButton.setEnabled(true);
						smsSendButton.setText(countdownSeconds + "秒后重发");
						smsSendButton.setEnabled(false);
						smsSendButton.setTextColor(ContextCompat.getColor(context,
								R.color.white));
						smsSendButton
								.setBackgroundResource(R.drawable.bg_status_daid_p);
						handler.postDelayed(countdownRunnable, 1000);
					}

					@Override
					public void onError() {
						smsSendButton.setEnabled(true);
					}
				});
	}

	/**
	 * Shared by the automatic countdown from initViews and by later sends. Because the button
	 * stays disabled while a countdown runs, no second chain is started from it.
	 */
	Handler handler = new Handler();
	private int countdownSeconds = 60;

	/**
	 * 倒计时
	 */
	Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Decrements, relabels and reschedules itself every second, so the label goes from 60
			// to 59 after the first second. At 0 it restores the button and sets the counter back
			// to 60.
			countdownSeconds--;
			smsSendButton.setText(countdownSeconds + "秒后重发");
			if (countdownSeconds == 0) {
				smsSendButton.setEnabled(true);
				smsSendButton.setText("获取验证码");
				smsSendButton.setTextColor(ContextCompat.getColor(context,
						R.color.txt_82));
				smsSendButton.setBackgroundResource(R.drawable.bg_status_daid);
				countdownSeconds = 60;
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Each eye icon flips only its own field and flag. After a swap the cursor is moved back to
	 * the end of any text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNextStep:
			submitNewPassword();
			break;
		case R.id.tvSmsverify:// 获取短信验证码
			sendSmsCode();// 发送短信验证码
			break;
		case R.id.ivShowPassword:// 显示登录密码
			if (passwordVisible) {
				passwordToggleView.setImageResource(R.drawable.icon_eye);
				passwordVisible = false;
				newPasswordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			} else {
				passwordToggleView.setImageResource(R.drawable.icon_eyes);
				passwordVisible = true;
				newPasswordInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}
			if (newPasswordInput.getText().toString().length() > 0) {
				newPasswordInput.setSelection(newPasswordInput.getText()
						.toString().length());
			}
			break;
		case R.id.ivShowRePassword:// 显示确认密码
			if (rePasswordVisible) {
				rePasswordToggleView.setImageResource(R.drawable.icon_eye);
				rePasswordVisible = false;
				rePasswordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			} else {
				rePasswordToggleView.setImageResource(R.drawable.icon_eyes);
				rePasswordVisible = true;
				rePasswordInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}
			if (rePasswordInput.getText().toString().length() > 0) {
				rePasswordInput.setSelection(rePasswordInput.getText()
						.toString().length());
			}
			break;
		default:
			break;
		}
	}

}
