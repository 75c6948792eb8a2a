/*
 * Lets a supplier approve or reject one refund request and posts that decision to the server.
 * initData reads the refund id and type from the launching intent, and initView uses the type to
 * decide whether the contact fields are shown. The radio group keeps refundState current. The
 * submit button checks the network, then submitAudit validates the fields, builds a JSON body and
 * sends an authorised POST. A successful response posts an EventBus message and closes the screen.
 */
package com.ralmerex.supplier;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.MessageWrap;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 售后审核
 */
public class AfterExamineActivity extends BaseActivity2 implements View.OnClickListener {

	private Button submitButton;
	private ClearEditText realNameEdit, mobileEdit;
	private EditText auditRemarkEdit;
	private RadioGroup examineGroup;
	private LinearLayout contactLayout;
	/**
	 * Read from the intent extra; it falls back to 0 when the extra is missing and is sent to the
	 * server unchanged.
	 */
	private int refundId;//退款单ID 由传值
	/**
	 * Starts at 4, so a submit made without touching the radio group sends the approve value.
	 */
	private int refundState = 4;// 退款状态（4：已确认，3：已拒绝）
	/**
	 * Only type 1 shows the contact section and requires a contact name and mobile number before
	 * submitting.
	 */
	private int refundType;// 退款类型（为1时需填写联系人和手机号）
	@Override
	protected void initData() {
		titleView.setText("售后审核");
		refundId = getIntent().getIntExtra("refundId", 0);
		refundType = getIntent().getIntExtra("refundType", 0);
	}

	@Override
	protected View createContentView() {
		View contentView = CommonUtils.inflate(R.layout.aty_after_examine);
		initView(contentView);
		return contentView;
	}

	@Override
	protected void initView(View contentView) {
		submitButton = (Button) contentView.findViewById(R.id.btnSubmit);
		realNameEdit = (ClearEditText) contentView.findViewById(R.id.etRealName);
		mobileEdit = (ClearEditText) contentView.findViewById(R.id.etMobile);
		auditRemarkEdit = (EditText) contentView.findViewById(R.id.etAuditremark);

		submitButton.setOnClickListener(this);
		contactLayout = (LinearLayout) contentView.findViewById(R.id.llContact);
		// initView reads refundType, so the contact section appears only if initData has already
		// stored the type by the time this runs. Other types leave the section as the layout
		// defines it.
		if (refundType == 1) {
			contactLayout.setVisibility(View.VISIBLE);
		}

		examineGroup = (RadioGroup) contentView.findViewById(R.id.rgExamine);
		examineGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every checked button other than rbAdopt maps to 3 (rejected). For example,
				// choosing the reject button sets refundState to 3.
				int id = group.getCheckedRadioButtonId();
				if (id == R.id.rbAdopt) {
					refundState = 4;
				} else {
					refundState = 3;
				}
			}
		});
	}

	@Override
	protected void loadData() {
		// The form needs no remote data, so the content view is shown straight away.
		showContent();

	}

	@Override
	protected View createEmptyView() {
		return CommonUtils.inflate(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSubmit:
			if (!CommonUtils.isNetworkAvailable()) {
				CommonUtils.showToastRes(R.string.not_network);
				return;
			}
			submitAudit();
			break;
		}
	}

	// 提交
	private void submitAudit() {

		// The emptiness checks run on the raw text, so a value made only of spaces passes them.
		if (refundType == 1) {
			if (TextUtils.isEmpty(realNameEdit.getText().toString())) {
				CommonUtils.showToast("请输入联系人");
				return;
			}
			if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
				CommonUtils.showToast("请输入手机号");
				return;
			}
		}
		// The dialog is shown only after validation, so the early returns above never leave it
		// open. Both response callbacks dismiss it.
		LoadingDialog.show(context);
		JSONObject jsonBody = new JSONObject();
		// If a put fails, the exception is only printed and the request still goes out with
		// whatever fields were already added.
		try {
			jsonBody.put("refundId", refundId);
			jsonBody.put("refundState", refundState);
			if (refundType == 1) {
				jsonBody.put("realName", realNameEdit.getText().toString());
				jsonBody.put("mobile", mobileEdit.getText().toString());
			}
			// The remark is always sent, and it may be an empty string.
			jsonBody.put("auditremark", auditRemarkEdit.getText().toString());
			CommonUtils.log(">>>" + jsonBody.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.mall.example/api/order/saverefundaudit", jsonBody, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				LoadingDialog.dismiss();
				CommonUtils.log("jsonObject>>>" + jsonObject.toString());
				if (!TextUtils.isEmpty(jsonObject.toString())) {
					ResultData data = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
					// On success, an EventBus message is posted so that subscribers can react, and
					// the screen closes. The server message is shown as a toast in both cases.
					if (data.isSuccess()) {
						EventBus.getDefault().post(MessageWrap.getInstance("123456"));
						finish();
					}
					CommonUtils.showToast(data.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				if (error == null) {
					CommonUtils.showToastRes(R.string.data_fail);
				} else {
					// A missing networkResponse is reported as no network. A 401 sends the user to
					// login, and every other status shows the generic data-failure toast.
					if (error.networkResponse == null) {
						CommonUtils.showToastRes(R.string.not_network);
					} else if (error.networkResponse.statusCode == 401) {
						LoginRedirector.toLogin(context);
					} else {
						CommonUtils.showToastRes(R.string.data_fail);
					}
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The token is read when Volley builds the headers, not when the request object is
				// created.
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}
}
