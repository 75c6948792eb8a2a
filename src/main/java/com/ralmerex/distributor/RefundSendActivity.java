/*
 * Shows a refund's details and sends the return shipment's courier data to the server. loadData
 * reads the order item id from the intent and, if the network is up, requestRefundInfo fetches the
 * refund with a GET request and fills the labels. The user types the courier company and waybill
 * number and picks a date in a DatePickerDialog. The submit button then calls submitExpress, which
 * POSTs them as JSON. Both requests carry a Bearer token header, and a 401 reply sends the user to
 * login. A successful submit posts a MessageWrap on the default EventBus and closes the screen.
 */
package com.ralmerex.distributor;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.DateUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.ralmerex.model.MessageWrap;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Returned;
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
 * Description: 填写物流信息
 */
public class RefundSendActivity extends BaseActivity2 implements View.OnClickListener {

    private TextView refundSnView;
    private TextView mobileView;
    private TextView shipNameView;
    private ClearEditText expressNameEdit;
    private ClearEditText expressSnEdit;
    private LinearLayout deliveryTimeLayout;
    /**
     * Holds the picked date as text; submitExpress sends whatever text it holds, whether or not a
     * date was picked.
     */
    private TextView deliveryTimeView;
    private Button submitButton;

    /**
     * Built on the first tap of the delivery row and then reused, so today's date is read only
     * once, when the dialog is created.
     */
    private DatePickerDialog deliveryDialog;

    /**
     * Set only by requestRefundInfo; submitExpress reads its refund id, so a submit depends on a
     * successful load first.
     */
    private Returned refundInfo;
    /**
     * Filled from the "oitemId" intent extra, which gives 0 when the extra is absent; 0 is still
     * sent to the server.
     */
    private int orderItemId=0;


    @Override
    protected void initTitle() {
        titleView.setText("售后回寄");
    }

    @Override
    protected View createContentView() {
        View view= CommonUtils.inflate(R.layout.aty_refund_send);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        refundSnView=view.findViewById(R.id.tvRefundSn);
        mobileView=view.findViewById(R.id.tvMobile);
        shipNameView=view.findViewById(R.id.tvShipName);
        deliveryTimeView=view.findViewById(R.id.tvDeliveryTime);
        submitButton=view.findViewById(R.id.btnSubmit);
        expressNameEdit=view.findViewById(R.id.etExpressName);
        expressSnEdit=view.findViewById(R.id.etExpressSn);
        deliveryTimeLayout=view.findViewById(R.id.llDeliveryTime);

        submitButton.setOnClickListener(this);
        deliveryTimeLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Read before the network check; with no network the error page is shown and no request is
        // made.
        orderItemId=getIntent().getIntExtra("oitemId",0);
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        requestRefundInfo();
    }

    private void requestRefundInfo() {

        // This is the only query parameter; an id of 42 gives "?itemid=42".
        String paramStr="?itemid="+orderItemId;
        CommonUtils.log("paramStr>>>"+paramStr);

        StringRequest getRequest=new StringRequest("https://api.shop.example/api/order/getsendrefund"+paramStr,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                       // Leaves the loading state first, so the branches below can still switch to
                       // the error or empty page.
                       showContent();
                        if (TextUtils.isEmpty(response)){
                            showError();
                            CommonUtils.showToastRes(R.string.data_fail);
                        }else {
                            CommonUtils.log("返回结果："+ response);
                            // The envelope is parsed first; a reply whose isSuccess is false
                            // closes the screen instead of showing an error page.
                            ResultData resultData=JsonUtils.fromJson(response,ResultData.class);
                            if (resultData.isSuccess()){
                                // The envelope's data field is parsed a second time as Returned; a
                                // null result shows the empty view from createEmptyView.
                                refundInfo=JsonUtils.fromJson(resultData.getData(),Returned.class);
                                if (refundInfo==null){
                                   showEmpty();
                                }else {
                                       // Each label is set only when its value is non-empty, so a
                                       // blank field keeps the layout's text.
                                       if (!TextUtils.isEmpty(refundInfo.getRefundSn()))
                                            refundSnView.setText(""+refundInfo.getRefundSn());
                                       if (!TextUtils.isEmpty(refundInfo.getMobile()))
                                           mobileView.setText(""+refundInfo.getMobile());
                                       if (!TextUtils.isEmpty(refundInfo.getSendName()))
                                           shipNameView.setText(""+refundInfo.getSendName());


                                }
                            }else {
                                finish();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showError();
                // Only a 401 status goes to login; any other failure just leaves the error page
                // showing.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                }
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                // Volley reads the token through this callback when it sends the request.
                header.put("Authorization", "Bearer "+ TokenManager.getToken());
                return header;
            }
        };

        MyApplication.getInstance().addToRequestQueue(getRequest);
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    public void onClick(View view) {
          switch (view.getId()){
              case R.id.btnSubmit:
                  if (!CommonUtils.isNetworkAvailable()) {
                      CommonUtils.showToastRes(R.string.not_network);
                      return;
                  }
                  submitExpress();
                  break;
              case R.id.llDeliveryTime:
                  // The current date is split on "-" and read as year, month and day. The month is
                  // lowered by one because DatePickerDialog counts months from 0.
                  String currentTime= DateUtils.getCurrentDate();
                  String[] times=currentTime.split("-");
                  if (deliveryDialog==null){
                      deliveryDialog =new DatePickerDialog(context
                              ,dateSetListener
                              , Integer.valueOf(times[0]) //初始化年
                              , Integer.valueOf(times[1])-1 //月
                              , Integer.valueOf(times[2])); //日
                  }
                  deliveryDialog.show();
                  break;
          }
    }

    private DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Adds the 1 back to the zero-based month and writes no zero padding, so month index 2
            // and day 5 end in "-3-5".
            deliveryTimeView.setText(year+"-"+(month+1)+"-"+day);
        }
    };

    /**
     * Pads a one-character decimal string with a zero: 7 gives "07", while 12 stays "12". A
     * negative value such as -3 already has two characters and passes through unchanged.
     */
    private String formatTwoDigits(int value){
        String str=value+"";
        if (str.length()==1){
            str="0"+str;
        }
        return str;
    }

    /**提交物流单号
     *
     */
    private void submitExpress() {
        // The company is checked before the number, and both checks run before the loading dialog
        // appears, so a rejected submit leaves nothing to dismiss.
        if(TextUtils.isEmpty(expressNameEdit.getText().toString())){
            CommonUtils.showToast("请输入物流公司");
           return;
        }
        if (TextUtils.isEmpty(expressSnEdit.getText().toString())){
            CommonUtils.showToast("请输入物流单号");
            return;
        }
        // Both the success and the error listener below dismiss this dialog.
        LoadingDialog.show(context);

        JSONObject requestBody=new JSONObject();
        try {
            requestBody.put("refundId",refundInfo.getRefundId());
            requestBody.put("expressName",expressNameEdit.getText().toString());
            requestBody.put("expressSn",expressSnEdit.getText().toString());
            // The label text goes out exactly as displayed, in unpadded year-month-day form.
            requestBody.put("deliveryTime",deliveryTimeView.getText().toString());
            CommonUtils.log(">>>"+requestBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/api/order/sendrefund", requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LoadingDialog.dismiss();
                        CommonUtils.log("jsonObject>>>"+jsonObject.toString());
                        if(!TextUtils.isEmpty(jsonObject.toString())){
                            ResultData resultData=JsonUtils.fromJson(jsonObject.toString(),ResultData.class);
                            // On success, the MessageWrap event goes to the default EventBus
                            // before the activity finishes. The server's message is toasted
                            // whether or not the call succeeded.
                            if (resultData.isSuccess()){
                                MessageWrap messageWrap=MessageWrap.getInstance("123456");
                                EventBus.getDefault().post(messageWrap);
                                finish();
                               }
                            CommonUtils.showToast(resultData.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                // Errors are mapped to messages: a null error or an HTTP error other than 401
                // shows the data-fail text, and a missing network response shows the no-network
                // text.
                if (volleyError == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (volleyError.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.not_network);
                } else if (volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer "+ TokenManager.getToken());
                return header;
            }
        };

        MyApplication.getInstance().addToRequestQueue(postRequest);
    }
}
