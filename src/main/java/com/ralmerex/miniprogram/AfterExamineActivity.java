/*
 * Screen where a seller approves or rejects an after-sales refund. The refund id and type come
 * from the intent, and a radio group sets the state code sent to the server. Contact fields are
 * shown and required only for refund type 1. Submitting validates the inputs and posts a JSON body
 * with a bearer token. On success it posts an EventBus message and closes.
 */
package com.ralmerex.miniprogram;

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
import com.ralmerex.model.MessageWrap;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 售后审核
 */
public class AfterExamineActivity extends BaseActivity2 implements View.OnClickListener
{
	private int refundId;
	/**
	 * Type 1 also requires a contact name and mobile number; other values need only the optional
	 * remark.
	 */
	private int refundType;

	/**
	 * Starts at 4, so submitting without touching the radio group sends an approval.
	 */
	private int refundState = 4;    // 退款状态：审核通过=4，否则=3

	private ClearEditText realNameEdit;
	private ClearEditText mobileEdit;
	private EditText remarkEdit;
	private Button submitButton;

	private LinearLayout contactLayout;
	private RadioGroup examineGroup;

	@Override
	protected void initData()
	{
		titleView.setText("售后审核");
		refundId = getIntent().getIntExtra("refundId", 0);
		refundType = getIntent().getIntExtra("refundType", 0);
	}

	@Override
	protected View createContentView()
	{
		View view = CommonUtils.inflate(R.layout.aty_after_examine);
		// initView reads refundType, so initData must already have run when this is called.
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view)
	{
		submitButton = (Button) view.findViewById(R.id.btnSubmit);
		realNameEdit = (ClearEditText) view.findViewById(R.id.etRealName);
		mobileEdit = (ClearEditText) view.findViewById(R.id.etMobile);
		remarkEdit = (EditText) view.findViewById(R.id.etAuditremark);

		submitButton.setOnClickListener(this);

		contactLayout = (LinearLayout) view.findViewById(R.id.llContact);
		// refundType 为 1 时显示联系人及联系电话
		if (refundType == 1)
			contactLayout.setVisibility(View.VISIBLE);

		// 审核状态
		examineGroup = (RadioGroup) view.findViewById(R.id.rgExamine);
		examineGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Reads the group's checked id; any checked button other than rbAdopt maps to 3.
				if (group.getCheckedRadioButtonId() == R.id.rbAdopt)
					refundState = 4;
				else
					refundState = 3;
			}
		});
	}

	@Override
	protected View createEmptyView()
	{
		return CommonUtils.inflate(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btnSubmit) {
			// An offline tap shows a toast and sends nothing, so the loading dialog never opens.
			if (!CommonUtils.isNetworkAvailable()) {
				CommonUtils.showToastRes(R.string.not_network);
				return;
			}
			submitAudit();
		}
	}

	/**
	 * 提交售后审核接口
	 */
	private void submitAudit()
	{
		if (refundType == 1) {
			// Validation runs before the loading dialog appears, so a missing field returns
			// without leaving a spinner. Only emptiness is checked, so whitespace passes.
			if (TextUtils.isEmpty(realNameEdit.getText().toString())) {
				CommonUtils.showToast("请输入联系人");
				return;
			}
			if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
				CommonUtils.showToast("请输入手机号");
				return;
			}
		}

		// From here on, both listeners dismiss this dialog before doing anything else.
		LoadingDialog.show(context);
		JSONObject object = new JSONObject();
		try {
			object.put("refundId", refundId);
			object.put("refundState", refundState);
			// Contact fields are sent only for type 1, matching the validation above. The remark
			// is always sent, possibly empty, e.g. {"refundId":7,"refundState":3,"auditremark":""}
			// for a rejected type-2 refund.
			if (refundType == 1) {
				object.put("realName", realNameEdit.getText().toString());
				object.put("mobile", mobileEdit.getText().toString());
			}
			object.put("auditremark", remarkEdit.getText().toString());
			CommonUtils.log(">>>" + object.toString());
		} catch (JSONException e) {
			// After a failure here, the request is still sent with whatever fields were already
			// added.
			e.printStackTrace();
		}

		final String targetUrl = "https://api.shop.example/api/order/vreturnaudit";
		JsonObjectRequest request = new JsonObjectRequest(
			Request.Method.POST, targetUrl, object,
			new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject jsonObject)
				{
					LoadingDialog.dismiss();
					CommonUtils.log("jsonObject>>>" + jsonObject.toString());
					if (!TextUtils.isEmpty(jsonObject.toString())) {
						ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
						if (resultData.isSuccess()) {
							// Other subscribers receive this message. The toast below shows the
							// server's message whether or not the call succeeded.
							EventBus.getDefault().post(MessageWrap.getInstance("123456"));
							finish();
						}
						CommonUtils.showToast(resultData.getMessage());
					}
				}
			},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError volleyError)
				{
					LoadingDialog.dismiss();
					// A 401 sends the user to login and a missing response means a network
					// failure. A null error or any other status shows the generic failure toast.
					if (volleyError == null)
						CommonUtils.showToastRes(R.string.data_fail);
					else if (volleyError.networkResponse == null)
						CommonUtils.showToastRes(R.string.not_network);
					else {
						if (volleyError.networkResponse.statusCode == 401)
							LoginRedirector.toLogin(context);
						else
							CommonUtils.showToastRes(R.string.data_fail);
					}
				}
			}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}
}
