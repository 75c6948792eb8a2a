/*
 * Screen where the user enters return shipping details: it loads the shipping companies, then the
 * return record named by the return_id extra, and lets the user pick a company from a dialog and
 * type a tracking number. loadData starts the chain, and loadShippingList calls loadReturnedEntity
 * only after the company list parses, preselecting the first company into delycorpId.
 * submitShipping posts the return id, company id and tracking number as query parameters; on a
 * Success result it sends three order-list broadcasts and closes the screen. Every request sends a
 * bearer token header, and every error handler sends HTTP 401 to the login screen.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.ShippingCorpAdapter;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Returned;
import com.ralmerex.model.Ship;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RerunGoodsActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Return record parsed from the server; null until loadReturnedEntity gets a body that parses.
     */
    private Returned returned;
    /**
     * Shipping companies in server order; the dialog rows and delycorpId both index into this list
     * by position.
     */
    private List<Ship> ships;
    /**
     * Taken from the return_id extra in loadData and used both to fetch the record and in the
     * submission.
     */
    private String returnId;
    /**
     * Id of the chosen shipping company; by default the first company in ships, and the int
     * default 0 if the list is empty or never loaded.
     */
    private int delycorpId;

    private TextView orderSnView;
    private TextView orderTimeView;
    private TextView returnSnView;
    private TextView typeView;
    private TextView stateView;
    private TextView progressView;
    private TextView returnTitleView;
    private TextView receiverNameView;
    private TextView receiverMobileView;
    private TextView receiverAddrView;
    private TextView contentView;
    private TextView commentView;
    private TextView delycorpView;
    private EditText logisnoEdit;
    private RelativeLayout delycorpLayout;
    private Button submitButton;

    @Override
    protected void initTitle() {
        titleView.setText("填写退货物流信息");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_return_goods);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        orderSnView = (TextView) view.findViewById(R.id.tvOrdersn);
        orderTimeView = (TextView) view.findViewById(R.id.tvOrdercreatetime);
        returnSnView = (TextView) view.findViewById(R.id.tvReturnbn);
        typeView = (TextView) view.findViewById(R.id.tvCtype);
        stateView = (TextView) view.findViewById(R.id.tvCstate);
        progressView = (TextView) view.findViewById(R.id.tvProgress);
        returnTitleView = (TextView) view.findViewById(R.id.tvCtitle);
        receiverNameView = (TextView) view.findViewById(R.id.tvReceiveName);
        receiverMobileView = (TextView) view.findViewById(R.id.tvReceiveMobile);
        receiverAddrView = (TextView) view.findViewById(R.id.tvReceiveAddr);
        contentView = (TextView) view.findViewById(R.id.tvCcontent);
        commentView = (TextView) view.findViewById(R.id.tvComment);
        delycorpLayout = (RelativeLayout) view.findViewById(R.id.rlDelycorp);
        delycorpView = (TextView) view.findViewById(R.id.tvDelycorp);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        logisnoEdit = (EditText) view.findViewById(R.id.etLogisno);

        delycorpLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Preselects the first company when ships is already present; loadShippingList repeats
        // this once the list is fetched.
        if (ships != null && ships.size() > 0) {
            delycorpId = ships.get(0).getDelycorp_id();
            delycorpView.setText(ships.get(0).getDelycorp_name());
        }

        if (returned != null) {

        }
    }

    @Override
    protected void loadData() {
        // returnId is read even when loading stops for lack of a network, so it is still set for a
        // later submit.
        returnId = getIntent().getStringExtra("return_id");
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }

        loadShippingList();
    }

    /**
     * Fetches the shipping companies with a GET; a successful parse leads straight into
     * loadReturnedEntity, so the record is requested only after the list is in place.
     */
    private void loadShippingList() {
        StringRequest request = new StringRequest(
                "https://api.mall.example/api/Shipping/GetList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The content view is shown first and then replaced by the error view if
                        // the body is empty.
                        showContent();
                        if (TextUtils.isEmpty(response)) {
                            showError();
                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }

                        CommonUtils.log("返回结果：" + response);
                        ships = JsonUtils.parseShipList(response);
                        // A null parse result shows the empty view and ends the chain; an empty
                        // but non-null list still goes on to load the record and leaves delycorpId
                        // unchanged.
                        if (ships == null) {
                            showEmpty();
                        } else {
                            if (ships.size() > 0) {
                                delycorpId = ships.get(0).getDelycorp_id();
                                delycorpView.setText(ships.get(0).getDelycorp_name());
                            }
                            loadReturnedEntity();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
                if (error == null || error.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (error.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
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

    /**
     * Fetches the return record with returnId as the id query parameter.
     */
    private void loadReturnedEntity() {
        String params = "?id=" + returnId;
        StringRequest request = new StringRequest(
                "https://api.mall.example/api/Returned/GetEntity" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showContent();
                        if (TextUtils.isEmpty(response)) {
                            showError();
                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }

                        CommonUtils.log("返回结果：" + response);
                        returned = JsonUtils.fromJson(response, Returned.class);
                        // A body that parses to null shows the empty view; a parsed record is only
                        // stored, and no fields are written to the views here.
                        if (returned == null) {
                            showEmpty();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
                if (error == null || error.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (error.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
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
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlDelycorp:
                // A new list view and adapter are built on every tap, so the dialog reflects the
                // current ships list.
                final NoScrollListView listView = (NoScrollListView) CommonUtils.inflate(R.layout.price_packages)
                        .findViewById(R.id.listView);
                ShippingCorpAdapter adapter = new ShippingCorpAdapter(this);
                listView.setAdapter(adapter);

                // ships must be non-null here because its size is read. Names go in the same order
                // as ships, so a tapped row position maps straight back to ships.get(position).
                String[] corps = new String[ships.size()];
                for (int i = 0; i < corps.length; i ++) {
                    corps[i] = ships.get(i).getDelycorp_name();
                }
                adapter.setData(corps);
                // 弹出快递公司列表，点选后记下所选公司
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(listView.getRootView()).show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 2, for example, stores the id and name of the third company in
                        // ships, which the next submit sends.
                        delycorpId = ships.get(position).getDelycorp_id();
                        delycorpView.setText(ships.get(position).getDelycorp_name());
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.btnSubmit:
                // Submit is blocked without a network before any field is checked.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }

                submitShipping();
                break;
            default:
                break;
        }
    }

    private void submitShipping() {
        // An empty tracking number stops the submit before the loading dialog opens.
        if (TextUtils.isEmpty(logisnoEdit.getText().toString())) {
            CommonUtils.showToast("请输入物流单号");
            return;
        }

        LoadingDialog.show(context);
        // Parameters are appended to the URL after the question mark through
        // RequestParams.toString, and the request has no body; the empty-string prefix turns each
        // value into a string.
        RequestParams params = new RequestParams();
        params.put("returnid", "" + returnId);
        params.put("delycorpid", "" + delycorpId);
        params.put("logisno", "" + logisnoEdit.getText().toString());

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.mall.example/api/Returned/ReturnedShip?" + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            CommonUtils.log("返回结果：" + response);
                            ResultMessage result =
                                    JsonUtils.fromJson(response, ResultMessage.class);
                            // The type must equal Success exactly. On success the three broadcasts
                            // reach any receivers registered for those actions, and finish closes
                            // the screen; the content toast below is still shown.
                            if (result.getType().equals("Success")) {
                                sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
                                sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
                                sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
                                finish();
                            }
                            // The server content is shown for both outcomes, so a failed
                            // submission keeps the screen open with its message.
                            CommonUtils.showToast("" + result.getContent());
                        } else {
                            CommonUtils.showToast("提交失败！");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // A missing networkResponse and other failures both give the generic failure
                // toast; only HTTP 401 leads to login.
                if (error == null || error.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (error.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read when Volley builds the headers, so the submission uses the
                // current value from TokenManager.
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }
}
