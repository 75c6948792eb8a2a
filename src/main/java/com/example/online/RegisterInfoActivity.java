/*
 * Collects sign-up details for two kinds of member and posts them as one JSON request to the
 * member Register endpoint. The radio group sets userRole, and userRole decides which fields are
 * shown, which are required and which keys go into the body. Role 1 needs a name, company, shop
 * and region; role 0 may send an invite code, or else the city reported by the location client.
 * The SMS code is requested through sendSmsCode, which starts a 60-second countdown on the send
 * button using a shared handler and counter. The region arrives through onNewIntent after
 * SelectRegionActivity is opened, and location starts only once fine-location permission is held.
 */
package com.example.online;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.model.Member;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.SelectRegionActivity;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.Md5Utils;
import com.ralmerex.util.PhoneUtils;
import com.ralmerex.util.SmsCodeSender;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ClearEditText mobileInput,
			passwordInput, realNameInput, verifyCodeInput, companyNameInput,
			shopNameInput, companyAddressInput,inviteCodeInput;

	/**
	 * Holds the result of Md5Utils.encrypt for the latest submit; this value, not the typed text,
	 * goes under the password key.
	 */
	private String encryptedPassword;
	private Button registerButton;
	private TextView sendSmsButton, addressText;
	private LinearLayout userTypeLayout,inviteCodeLayout;
	private RadioGroup userTypeGroup;
	private CheckBox agreeCheckBox;

	private final int defaultRole = 1;
	/**
	 * userRole stays 0 until the radio group reports a change, so a user who never touches the
	 * group is handled as role 0 (the distributor branch).
	 */
	private int userRole, initialUserState = 1;
	private RelativeLayout addressLayout;

	/** 短信验证码类型--1：注册 2：更改密码 */
	private int smsCodeType = 1;

	/** 是否显示登录密码 */
	private boolean passwordVisible;

	private ImageView passwordToggleView;

	/**
	 * Region picked in SelectRegionActivity and stored by onNewIntent; 0 means none, and
	 * submitRegistration refuses role 1 while it is 0.
	 */
	private int regionId;
	/**
	 * Passed as the flag extra when SelectRegionActivity is opened from the address row.
	 */
	private final int selectRegionFlag = -333;

	public LocationClient locationClient = null;

	/**
	 * Registered on locationClient in initViews; its only effect is to update currentCity.
	 */
	private LocationReceiver locationReceiver = new LocationReceiver();

	/**
	 * Stays null until a location with a city arrives; it is sent only for role 0 when no invite
	 * code was typed.
	 */
	private String currentCity;

	/**
	 * One handler for the register button, address row, SMS button, password eye and agreement
	 * link; registration is submitted only while the agreement box is ticked, otherwise a toast
	 * asks for it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			if (agreeCheckBox.isChecked()) {
				submitRegistration();// 提交注册
			} else {
				CommonUtils.showToast("请选择同意《示例商城条约》");
			}

			break;
		case R.id.rlAddress:// 地址
			startActivity(new Intent(context, SelectRegionActivity.class).putExtra(
					"flag", selectRegionFlag));
			break;
		case R.id.tvSmsverify:// 获取手机验证码
			sendSmsCode();// 发送短信验证码
			break;
		case R.id.ivShowPassword:// 显示登录密码
			// passwordVisible records the current state, so each tap flips the icon and the
			// transformation together: the password transformation masks characters, HideReturns
			// shows them.
			if (passwordVisible) {
				passwordToggleView.setImageResource(R.drawable.icon_eye);
				passwordVisible = false;
				passwordInput.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			} else {
				passwordToggleView.setImageResource(R.drawable.icon_eyes);
				passwordVisible = true;
				passwordInput.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			// Swapping the transformation can move the cursor, so it is put back at the end of any
			// existing text.
			if (passwordInput.getText().toString().length() > 0) {
				passwordInput.setSelection(passwordInput.getText().toString()
						.length());
			}

			break;
		case R.id.tvRegisterAgreement:// 注册条约
			startActivity(new Intent(context, WebGoodsActivity.class).putExtra(
					"urlStr", "https://h5.shop.example/Home/RegisterAgreement"));
			break;
		default:
			break;
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.aty_new_register_info);
	}

	/**
	 * Binds the views and listeners, then sets up the location client. The client starts here if
	 * permission is already held; otherwise it starts from onRequestPermissionsResult.
	 */
	@Override
	protected void initViews() {
		titleView.setText("注册");
		backView.setVisibility(View.VISIBLE);

		mobileInput = (ClearEditText) findViewById(R.id.etMobile);
		passwordInput = (ClearEditText) findViewById(R.id.etPassword);
		userTypeLayout = (LinearLayout) findViewById(R.id.llUserType);
		realNameInput = (ClearEditText) findViewById(R.id.etRealName);
		registerButton = (Button) findViewById(R.id.btnRegister);
		registerButton.setOnClickListener(this);

		sendSmsButton = (TextView) findViewById(R.id.tvSmsverify);
		sendSmsButton.setOnClickListener(this);

		verifyCodeInput = (ClearEditText) findViewById(R.id.etVerifyCode);

		companyNameInput = (ClearEditText) findViewById(R.id.etCompanyName);
		shopNameInput = (ClearEditText) findViewById(R.id.etShopName);
		companyAddressInput = (ClearEditText) findViewById(R.id.etCompanyAddress);// 详细地址
		addressLayout = (RelativeLayout) findViewById(R.id.rlAddress);
		addressText = (TextView) findViewById(R.id.tvAddress);
		addressLayout.setOnClickListener(this);

		inviteCodeLayout = (LinearLayout) findViewById(R.id.llInviteCode);
		inviteCodeInput = (ClearEditText) findViewById(R.id.etInviteCode);

		userTypeGroup = (RadioGroup) findViewById(R.id.rgMbmState);

		userTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group,
					int checkedRadioButtonId) {// 判断用户类别

				// Role 0 hides the detail block and shows the invite-code row; any other choice
				// sets role 1 and does the reverse, matching the fields submitRegistration
				// requires for each role.
				if (group.getCheckedRadioButtonId() == R.id.rbDistributor) {
					userRole = 0;

					userTypeLayout.setVisibility(View.GONE);
					inviteCodeLayout.setVisibility(View.VISIBLE);
				} else {
					userRole = 1;

					userTypeLayout.setVisibility(View.VISIBLE);
					inviteCodeLayout.setVisibility(View.GONE);
				}
			}
		});

		passwordToggleView = (ImageView) findViewById(R.id.ivShowPassword);
		agreeCheckBox = (CheckBox) findViewById(R.id.cbAgree);

		locationClient = new LocationClient(getApplicationContext()); // //声明LocationClient类
		locationClient.registerLocationListener(locationReceiver);
		LocationClientOption option = new LocationClientOption();
		// Asks the SDK for address data, which includes the city name that LocationReceiver reads.
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);

		// Request code 200 is matched in onRequestPermissionsResult, which starts the client only
		// when the grant comes back.
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// 申请权限
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
							200);

		} else {
			// 有权限
			locationClient.start();
		}

	}

	/**
	 * 提交注册
	 */
	private void submitRegistration() {
		// Checks run in this order, and the first failure shows a toast and returns without
		// sending anything.
		if (!CommonUtils.isNetworkAvailable()) {// 没有连接到网络
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		// Only the length is tested here: an entry of exactly 11 characters passes, while a
		// 10-character one fails.
		if (mobileInput.getText().toString().length() != 11) {
			CommonUtils.showToast("请输入正确的手机号码");
			return;
		}
		// isDigitsOnly returns true for an empty string, so an empty code passes this check and is
		// caught by the emptiness check that follows.
		if (!TextUtils.isDigitsOnly(verifyCodeInput.getText().toString())) {
			CommonUtils.showToast("输入验证码格式错误");
			return;
		}
		if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
			CommonUtils.showToast("请输入验证码！");
			return;
		}

		// Name, company, shop and region are required only for role 1; role 0 needs just the
		// mobile number, the code and the password.
		if (userRole == 1 && TextUtils.isEmpty(realNameInput.getText().toString())) {
			CommonUtils.showToast("请输入姓名！");
			return;
		}

		if (TextUtils.isEmpty(passwordInput.getText().toString())) {
			CommonUtils.showToast("请输入密码！");
			return;
		}
		// The bounds are inclusive: 6 and 18 characters pass, while 5 or 19 fail.
		if (passwordInput.getText().toString().length() < 6
				|| passwordInput.getText().toString().length() > 18) {
			CommonUtils.showToast("请输入6~18位的密码！");
			return;
		}

		if (userRole == 1 && TextUtils.isEmpty(companyNameInput.getText().toString())) {
			CommonUtils.showToast("请输入公司名称！");
			return;
		}

		if (userRole == 1 && TextUtils.isEmpty(shopNameInput.getText().toString())) {
			CommonUtils.showToast("请输入店铺名称！");
			return;
		}

		// regionId remains 0 until onNewIntent has delivered a region.
		if (userRole == 1 && regionId == 0) {
			CommonUtils.showToast("请选择所属区域");
			return;
		}

		encryptedPassword = Md5Utils.encrypt(passwordInput.getText()
				.toString());// 密码加密

		// Disabled for the length of the request and re-enabled in both Volley listeners, so
		// another tap cannot start a second request while one is pending.
		registerButton.setEnabled(false);
		// The keys depend on the role. Role 1 adds realname, companyname, shopname, regionId and
		// address. Role 0 adds inviteCode when one is typed, else city when one is known, else
		// neither.
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("mRole", userRole);
			if (userRole == 1) {
				mJsonObject.put("realname", realNameInput.getText().toString());
				mJsonObject.put("companyname", companyNameInput.getText()
						.toString());
				mJsonObject.put("shopname", shopNameInput.getText().toString());
				mJsonObject.put("regionId", regionId);
				mJsonObject.put("address", companyAddressInput.getText()
						.toString());
			}else{//分销商
				if (!TextUtils.isEmpty(inviteCodeInput.getText().toString())) {
					mJsonObject.put("inviteCode", inviteCodeInput.getText().toString());
				}else if(!TextUtils.isEmpty(currentCity)){
					mJsonObject.put("city", currentCity);
				}
			}
			mJsonObject.put("mobile", mobileInput.getText().toString());

			mJsonObject.put("password", encryptedPassword);
			mJsonObject.put("verifyCode", verifyCodeInput.getText().toString());
			CommonUtils.log(">>>" + mJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LoadingDialog.show(context);
		// Volley delivers both listeners on the main thread, so they change views directly.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, "https://api.shop.example/api/member/Register", mJsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// The button and loading dialog are restored before any early return, so
						// the screen is never left blocked after a reply.
						registerButton.setEnabled(true);
						LoadingDialog.dismiss();
						if (jsonObject == null) {
							return;
						}
						CommonUtils.log("jsonObject>>>"
								+ jsonObject.toString());

						if (TextUtils.isEmpty(jsonObject.toString())) {
							CommonUtils.showToast("数据异常，注册失败");
							return;
						}
						ResultData resultData = JsonUtils.fromJson(
								jsonObject.toString(), ResultData.class);
						if (resultData == null) {
							CommonUtils.showToast("数据异常，注册失败");
							return;
						}
						// On success, role 1 goes on to AuthenticationActivity with the company
						// name and the memberId parsed from the data field; both roles then close
						// this screen.
						if (resultData.isSuccess()) {// 注册成功

							if (userRole == 1) {// 完善信息
								Member member = JsonUtils.fromJson(
										resultData.getData(), Member.class);
								Intent intent = new Intent(context,
										AuthenticationActivity.class);
								intent.putExtra("companyName", companyNameInput
										.getText().toString());
								intent.putExtra("memberId",
										member.getMemberId());
								startActivity(intent);
							}
							finish();

						}
						// Runs whether or not registration succeeded, so the server's message is
						// shown either way.
						CommonUtils.showToast("" + resultData.getMessage());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Missing networkResponse or missing body is reported as a network
						// problem; an error that carries a body is shown as a data failure.
						registerButton.setEnabled(true);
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
		// Unlike submitRegistration's length test, the number here must pass
		// PhoneUtils.isValidPhone before a code is requested.
		if (!CommonUtils.isNetworkAvailable()) {// 没有连接到网络
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		if (!PhoneUtils.isValidPhone(mobileInput.getText().toString())) {
			CommonUtils.showToast("请输入正确的手机号码");
			return;
		}

		// Disabled while the send is in flight; onError re-enables it, and onSent leaves it
		// disabled and starts the countdown.
		sendSmsButton.setEnabled(false);
		SmsCodeSender.send(context, mobileInput.getText().toString(), smsCodeType,
				new SmsCodeSender.Callback() {
					@Override
					public void onSent() {
						sendSmsButton.setEnabled(true);
						sendSmsButton.setText(countdownSeconds + "秒后重发");
						sendSmsButton.setEnabled(false);
						sendSmsButton.setTextColor(ContextCompat.getColor(context,
								R.color.white));
						sendSmsButton
								.setBackgroundResource(R.drawable.bg_status_daid_p);
						// The label set above shows 60; the first tick one second later shows 59.
						handler.postDelayed(countdownRunnable, 1000);
					}

					@Override
					public void onError() {
						sendSmsButton.setEnabled(true);
					}
				});
	}

	/**
	 * handler and countdownSeconds are shared by every send. The button stays disabled while a
	 * countdown runs, so a new chain cannot be started from it until the current one ends.
	 */
	Handler handler = new Handler();
	private int countdownSeconds = 60;
	/**倒计时*/
	Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Each run decrements, relabels and reschedules itself a second later. At 0 it
			// restores the button and resets the counter to 60 for the next send, so the countdown
			// lasts 60 runs, about a minute.
			countdownSeconds--;
			sendSmsButton.setText(countdownSeconds + "秒后重发");
			if (countdownSeconds == 0) {
				sendSmsButton.setEnabled(true);
				sendSmsButton.setText("获取验证码");
				sendSmsButton.setTextColor(ContextCompat.getColor(context,
						R.color.txt_82));
				sendSmsButton.setBackgroundResource(R.drawable.bg_status_daid);
				countdownSeconds = 60;
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Only request 200 is handled. A denial leaves the client unstarted, so currentCity stays null
	 * and no city is sent for role 0.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		CommonUtils.log(">>>权限服务");
		if (requestCode == 200) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 有权限

				locationClient.start();
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		CommonUtils.log(">>>关闭");
		super.onDestroy();
	}

	/**
	 * Stores the city from each callback; a null location keeps the previous value.
	 */
	public class LocationReceiver extends BDAbstractLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if (bdLocation == null) {
				CommonUtils.log("city>>>null");
				return;
			}
			currentCity = bdLocation.getCity();
			CommonUtils.log("city>>>" + currentCity);
		}
	}

	/**
	 * Receives the chosen region. A missing regionId extra resets regionId to 0. The label joins
	 * the province, city and region names with no separator, and a missing name shows as the text
	 * null.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String provinceName = intent.getStringExtra("provinceName");
		String cityName = intent.getStringExtra("cityName");
		String regionName = intent.getStringExtra("regionName");
		regionId = intent.getIntExtra("regionId", 0);
		addressText.setText(provinceName + cityName + regionName);
		CommonUtils.log("provinceName>>>" + provinceName);
	}
}
