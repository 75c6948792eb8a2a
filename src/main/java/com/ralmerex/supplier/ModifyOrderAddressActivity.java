/*
 * Lets the user edit the shipping address of one order and saves it to the order-address endpoint.
 * initData takes the order id, region id and current name, mobile, address and region text from
 * the intent, and initView copies the non-empty ones into the form. Tapping the region row opens
 * SelectRegionActivity; its choice comes back through onNewIntent and updates regionId and the
 * region text. saveAddress validates the form, sends the fields as query parameters with a bearer
 * token, and on success hands them back to the caller through setResult before closing.
 * requestAddress can instead fill the form from a stored shipping address looked up by
 * shipAddressId.
 */
package com.ralmerex.supplier;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Address;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.SelectRegionActivity;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
修改订单地址
 */

public class ModifyOrderAddressActivity extends BaseActivity2 implements View.OnClickListener{
	private Address address;
	private RelativeLayout regionLayout;
	private TextView regionText;
	private EditText nameEdit;
	private EditText mobileEdit;
	private EditText addressEdit;
	private EditText zipEdit;
	private CheckBox defaultCheckBox;
	private Button deleteButton;
	/**无效id值*/
	private final int noIdValue = -1;
	private final int defaultFlag=1;
	/**地址编号*/
	private int shipAddressId;
	/**选择的省*/
	private String provinceName;
	/**选择的市*/
	private String cityName;
	/**选择的区*/
	private String regionName;
	/**区域编号*/
	private int regionId;

	/**收货人*/
	private String shipName;
	/**详细地址*/
	private String shipAddress;
	/**联系电话*/
	private String shipMobile;
	/**省市区县*/
	private String regionFull;
	/**订单Id*/
	private int orderId;
	@Override
	protected void initData() {
		rightView.setText("保存");
		titleView.setText("修改收货地址");
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);
		// Zero is the fallback when the caller gives no regionId or orderId, and saveAddress sends
		// that value unchanged.
		regionId = getIntent().getIntExtra("regionId",0);
		orderId= getIntent().getIntExtra("orderId",0);
		shipName = getIntent().getStringExtra("shipName");
		shipAddress = getIntent().getStringExtra("shipAddress");
		shipMobile = getIntent().getStringExtra("shipMobile");
		regionFull = getIntent().getStringExtra("regionFull");
	}

	@Override
	protected View createContentView() {

		View view=CommonUtils.inflate(R.layout.aty_address_edit);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view) {
		regionLayout = (RelativeLayout)view.findViewById(R.id.rlAddress);
		regionText = (TextView)view.findViewById(R.id.tvAddress);
		nameEdit = (EditText)view.findViewById(R.id.etRealName);
		mobileEdit = (EditText)view.findViewById(R.id.etMobile);
		addressEdit = (EditText)view.findViewById(R.id.etAddr);
		zipEdit = (EditText)view.findViewById(R.id.etZip);
		// The shared address layout also has a default-address row and a delete button. Both are
		// hidden here, and the zip field is shown but never sent.
		view.findViewById(R.id.rlDefault).setVisibility(View.GONE);
		defaultCheckBox = (CheckBox)view.findViewById(R.id.cbDefault);
		deleteButton = (Button)view.findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(this);
		deleteButton.setVisibility(View.GONE);
		regionLayout.setOnClickListener(this);
		// Uses the fields read in initData, so initData must run before createContentView calls
		// this. Empty extras leave the layout's own text in place.
		if (!TextUtils.isEmpty(shipName)) {
			nameEdit.setText(shipName);
		}
		if (!TextUtils.isEmpty(regionFull)) {
			regionText.setText(regionFull);
		}
		if (!TextUtils.isEmpty(shipMobile)) {
			mobileEdit.setText(shipMobile);
		}
		if (!TextUtils.isEmpty(shipAddress)) {
			addressEdit.setText(shipAddress);
		}

	}

	@Override
	protected void loadData() {
		// The form is filled from extras, so no loading step is needed and the content view is
		// shown at once.
		showContent();
	}

	@Override
	protected View createEmptyView() {
		return CommonUtils.inflate(R.layout.loadpage_empty);
	}

	/**
	 * 请求地址
	 */
	private void requestAddress() {
		CommonUtils.log("shipaddressId>>>" + shipAddressId);
		String shippingAddressUrl = "https://api.store.example/api/member/getshippingaddress";
		String query="?shipaddressId="+shipAddressId;
		// A non-empty successful reply fills the form from the Address in its data. An empty
		// reply, a null Address or a failed result closes the screen with a toast.
		StringRequest request = new StringRequest(shippingAddressUrl+query, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showContent();
				if (!TextUtils.isEmpty(response)) {
					CommonUtils.log("返回结果：" + response);
					ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
					if (resultData.isSuccess()) {
						address = JsonUtils.fromJson(resultData.getData(), Address.class);
						if (address == null) {
							showError();
							CommonUtils.showToastRes(R.string.data_fail);
							finish();
							return;
						}
						nameEdit.setText(address.getShipName());
						mobileEdit.setText(address.getMobile());
						addressEdit.setText(address.getAddress());
						// Joins the parts with no separator and skips empty ones, e.g. province
						// "A", no city and region "C" give "AC". The non-empty parts are also
						// stored for refreshRegion.
						String fullRegion = "";
						if (!TextUtils.isEmpty(address.getProvinceName())) {
							fullRegion = address.getProvinceName();
							provinceName=address.getProvinceName();
						}
						if (!TextUtils.isEmpty(address.getCityName())) {
							cityName=address.getCityName();
							fullRegion += cityName;
						}
						if (!TextUtils.isEmpty(address.getRegionName())) {
							regionName=address.getRegionName();
							fullRegion += regionName;
						}
						regionText.setText(fullRegion);
					} else {
						finish();
						CommonUtils.showToast(resultData.getMessage());
					}
				} else {
					showError();
					CommonUtils.showToastRes(R.string.data_fail);
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showError();
				// A 401 sends the user to login. The failure toast is shown in every case, and the
				// screen stays open, unlike the failure paths of a received reply.
				if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
					LoginRedirector.toLogin(context);
				}
				CommonUtils.showToastRes(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				// The token is read when Volley asks for the headers, so the token stored at send
				// time is the one used.
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}

	/**
	 * 刷新省、市、区地址
	 */
	private void refreshRegion() {
		// Uses the same joining as requestAddress, applied to the parts last set by onNewIntent or
		// requestAddress. A pick with only a province shows just the province.
		String region = "";
		if (!TextUtils.isEmpty(provinceName)) {
			region = provinceName;
		}
		if (!TextUtils.isEmpty(cityName)) {
			region += cityName;
		}
		if (!TextUtils.isEmpty(regionName)) {
			region += regionName;
		}
		regionText.setText(region);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlAddress:
				// The chosen region comes back as a new intent handled by onNewIntent, not as an
				// activity result.
				startActivity(new Intent(context, SelectRegionActivity.class)
						.putExtra("flag", -1));
				break;
			case R.id.btnSave:
				saveAddress();
				break;
		}
	}

	/**
	 * 保存地址
	 */
	private void saveAddress() {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		if (TextUtils.isEmpty(nameEdit.getText())) {
			CommonUtils.showToast("收货人不能为空");
			return;
		}
		// Only the length is checked, so any 11 characters pass. "12345678901" is accepted and a
		// 10-digit entry is rejected.
		if (mobileEdit.getText().toString().length()!=11) {
			CommonUtils.showToast("请输入正确的手机号码");
			return;
		}
		// Checks the displayed region text, not regionId, so region text taken from the extras is
		// accepted even while regionId is still 0.
		if (TextUtils.isEmpty(regionText.getText())) {
			CommonUtils.showToast("地址不能为空");
			return;
		}
		if (TextUtils.isEmpty(addressEdit.getText())) {
			CommonUtils.showToast("详细地址不能为空");
			return;
		}
		LoadingDialog.show(context);
		String saveOrderAddressUrl = "https://api.store.example/api/order/saveorderaddress";
		// 用户输入需编码后再拼入查询参数
		String query="?orderId="+orderId+"&shipName="+Uri.encode(nameEdit.getText().toString())+"&shipMobile="+Uri.encode(mobileEdit.getText().toString())
				+"&shipAddress="+Uri.encode(addressEdit.getText().toString())+"&regionId="+regionId;
		StringRequest request = new StringRequest(saveOrderAddressUrl+query, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoadingDialog.dismiss();
				if (!TextUtils.isEmpty(response)) {
					CommonUtils.log("返回结果：" + response);
					ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
					if (resultData.isSuccess()) {
						Intent intent=new Intent();
						intent.putExtra("regionId",regionId);
						intent.putExtra("shipName",nameEdit.getText().toString());
						intent.putExtra("shipMobile",mobileEdit.getText().toString());
						intent.putExtra("shipAddress",addressEdit.getText().toString());
						intent.putExtra("regionFull",regionText.getText().toString());
						// Result code 1 with the saved fields lets the caller update its display.
						// regionFull is the text shown, e.g. after a new pick it is the joined
						// province, city and region.
						setResult(1,intent);
						finish();
					} else {
						// On a rejected save the screen stays open with the server message, so the
						// user can correct the form and retry.
						CommonUtils.showToast(resultData.getMessage());
					}
				} else {
					CommonUtils.showToastRes(R.string.data_fail);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				LoadingDialog.dismiss();
				if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
					LoginRedirector.toLogin(context);
				}
				CommonUtils.showToastRes(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Missing extras become null or 0, and refreshRegion then leaves out the null parts.
		provinceName = intent.getStringExtra("provinceName");
		cityName = intent.getStringExtra("cityName");
		regionName = intent.getStringExtra("regionName");
		regionId = intent.getIntExtra("regionId", 0);
		CommonUtils.log("provinceName>>>" + provinceName);
		refreshRegion();
	}
}
