/*
 * Lets the user file a complaint about one product, made of a type chosen from a list passed in
 * the launching intent plus free text. Tapping the type row opens a picker that is built once and
 * refilled each time it opens; picking a type stores its value. validateAndSubmit requires that
 * value, non-blank text and a network connection. The complaint then goes out as query parameters
 * of one authorized request, and the screen closes when the server reports success.
 */
package com.ralmerex.product;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ComplaintType;
import com.ralmerex.model.ItemClickListener;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.OptionPickerDialog;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品投诉
 *
 */
public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**商品id*/
	private int productId;

	private RelativeLayout typeLayout;//类型
	private TextView typeText;//类型
	private EditText feedbackInput;// 反馈说明
	private TextView submitButton;// 提交
	private OptionPickerDialog typePicker;
	private List<ComplaintType> complaintTypes;
	/**
	 * Value of the chosen ComplaintType, sent as complainttype. It stays null until a type is
	 * picked, which blocks submitting.
	 */
	private String selectedComplaintValue;

	/** 校验输入并提交 */
	private void validateAndSubmit() {
		if(TextUtils.isEmpty(selectedComplaintValue)){
			CommonUtils.showToast("请选择反馈类型");
			return;
		}
		// Only spaces are removed before the emptiness test, so "   " is rejected while a tab or
		// line break counts as text.
		if (TextUtils.isEmpty(feedbackInput.getText().toString().replaceAll(" ", ""))) {
			CommonUtils.showToast("请填写反馈信息");
			return;
		}
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		// Stays disabled until the response or error callback enables it again.
		submitButton.setEnabled(false);
		this.sendFeedback();

	}

	/** 提交反馈 */
	private void sendFeedback() {
		LoadingDialog.show(context);
		String intro = feedbackInput.getText().toString();
		try {
			// Encoding keeps the text a single query value: "a b&c" becomes "a+b%26c". If encoding
			// throws, the raw text is sent.
			intro = URLEncoder.encode(intro, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// productId and the type value are appended as they are, without encoding.
		String requestUrl = "https://api.shop.example/api/product/savecomplaint?productId=" + productId + "&Intro=" + intro + "&complainttype=" + selectedComplaintValue;
		StringRequest request = new StringRequest(requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoadingDialog.dismiss();
				submitButton.setEnabled(true);
				if (!TextUtils.isEmpty(response)) {
					CommonUtils.log("返回结果：" + response);
					ResultData result = JsonUtils.fromJson(response, ResultData.class);
					// The server's message is shown before finish, so it is visible on success as
					// well as on failure.
					CommonUtils.showToast(result.getMessage());
					if (result.isSuccess()) {
						finish();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				submitButton.setEnabled(true);
				// A 401 also opens the login screen; the generic failure toast is shown for every
				// error.
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401) {
						LoginRedirector.toLogin(context);
					}
				}
				CommonUtils.showToastRes(R.string.data_fail);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};

		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}


	@Override
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.rlFeedType:
				this.showTypePicker();
				break;
			case R.id.tvSumbit:
				this.validateAndSubmit();
				break;
		} 
	}

	private void showTypePicker() {
		// With no complaint types from the intent, tapping the row does nothing.
		if(complaintTypes==null||complaintTypes.size()==0){
			return;
		}
		// Built only on first use; later taps reuse the dialog and its listener.
		if (typePicker==null){
			typePicker= new OptionPickerDialog(context).setup().setTitle("请反馈类型");
			typePicker.setOnItemClickListener(new ItemClickListener() {
				@Override
				public void onItemClick(int position) {
					typePicker.dismiss();
					// The position indexes complaintTypes directly, because textList below is
					// filled in the same order.
					typeText.setText(complaintTypes.get(position).getText());
					selectedComplaintValue = complaintTypes.get(position).getValue();
				}
			});
		}
		List<String> textList=new ArrayList<>();
		for (int i=0; i<complaintTypes.size(); i++){
			textList.add(complaintTypes.get(i).getText());
		}
		typePicker.setItems(textList);
		typePicker.show();
	}

	@Override
	protected void initContentView() {
		this.setContentView(R.layout.aty_feedback);

	}

	@Override
	protected void initViews() {
		titleView.setText("意见反馈");
		backView.setVisibility(View.VISIBLE);
		typeLayout = (RelativeLayout) findViewById(R.id.rlFeedType);
		typeText = (TextView) findViewById(R.id.tvFeedback);
		feedbackInput = (EditText) findViewById(R.id.etProductName);
		submitButton = (TextView) findViewById(R.id.tvSumbit);
		typeLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
        // A missing extra gives product id 0, which is then sent as is.
        productId = getIntent().getIntExtra("productId",0);
		complaintTypes = getIntent().getParcelableArrayListExtra("complainttypeList");
    }


	
}
