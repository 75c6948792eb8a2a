/*
 * Shows the markup percentages for each product category in an expandable list and lets the user
 * edit them. loadData checks connectivity and calls loadPriceList, which passes the parsed result
 * to SubscribeAdapter through updateAdapter. The adapter calls back onEdit, which opens a bottom
 * dialog prefilled with the category's distribution, retail and stuff percentages. Confirming
 * calls submitAddRate, which sends the three values as query parameters and reloads the whole list
 * on success. Two buttons open the category and shop agent screens. Each request carries the
 * stored bearer token, and a 401 response sends the user to login.
 */
package com.ralmerex.product;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Subscribe;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.product.adapter.SubscribeAdapter;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Module: 加价设置
 */
public class SetAgentPriceActivity extends BaseActivity2 implements SubscribeAdapter.OnSubscribeEditListener {

    private SubscribeAdapter adapter;
    private ExpandableListView expandableListView;
    /**
     * Stays null until the first successful load. The adapter receives later lists only through
     * updateAdapter.
     */
    private List<Subscribe> subscribeList;
    private List<Subscribe> cachedSubscribes = new ArrayList<>();

    @Override
    protected void initData() {
        titleView.setText("加价设置");
    }

    @Override
    protected View createContentView() {
        View v = CommonUtils.inflate(R.layout.aty_set_agent_price);
        initView(v);
        return v;
    }

    @Override
    protected void initView(View v) {
        expandableListView = (ExpandableListView) v.findViewById(R.id.expanListview);
        // Removes the default expand and collapse indicator from the group rows.
        expandableListView.setGroupIndicator(null);
        // The adapter is built with whatever subscribeList holds at this point; new data reaches
        // it later through setSubscribes.
        adapter = new SubscribeAdapter(SetAgentPriceActivity.this, subscribeList);
        expandableListView.setAdapter(adapter);

        // Both buttons open other screens and pass no extras.
        v.findViewById(R.id.btnCategoryAgent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CategoryAgentActivity.class));

            }
        });

        v.findViewById(R.id.btnShopAgent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ShopAgentActivity.class));
            }
        });
    }

    @Override
    protected void loadData() {
        // The loading page shows first; the request callbacks later replace it with the content or
        // error page.
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        loadPriceList();
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    private void updateAdapter() {
        // A null or empty result returns early, so the adapter keeps its previous rows while the
        // content page stays visible.
        if (subscribeList == null ||subscribeList.size() <= 0) {
            return;
        }

        // Hands the freshly parsed list to the adapter, which updates the visible rows.
        adapter.setSubscribes(subscribeList);

    }

    /**
     * 获取商品加价比例列表
     */
    private void loadPriceList() {
        // Without a method argument, Volley's StringRequest sends a GET.
        StringRequest request = new StringRequest("https://api.shop.example/api/product/getvproductpricelist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showContent();
                CommonUtils.log(">>>" + response);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                // When the server reports failure, the error page shows with no message toast.
                if (resultData.isSuccess()) {
                    subscribeList = JsonUtils.parseSubscribeList(resultData.getData());
                    updateAdapter();
                } else {
                    showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
                // Errors are handled three ways: no error object, no network response (reported as
                // no network), and an HTTP response, where only a 401 also redirects to login.
                if (error == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (error.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.not_network);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                    if (error.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + TokenManager.getToken());
                return header;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }


    /**
     * 弹出修改加价比界面
     */
    private void showAddPriceDialog(final Subscribe subscribe) {
        // Inflated without a parent because the view is set as the content of the dialog's window
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_addprice, null, false);
        ((TextView) view.findViewById(R.id.tvCateName)).setText(subscribe.getCategoryName());
        final EditText distributionEdit = (EditText) view.findViewById(R.id.etDistributionPercent);
        // Each field starts from the category's current value, formatted by
        // CommonUtils.formatNumber.
        distributionEdit.setText(CommonUtils.formatNumber(subscribe.getDistributionPercent()));
        final EditText retailEdit = (EditText) view.findViewById(R.id.etRetailPercent);
        retailEdit.setText(CommonUtils.formatNumber(subscribe.getRetailPercent()));
        final EditText stuffEdit = (EditText) view.findViewById(R.id.etStuffPercent);
        stuffEdit.setText(CommonUtils.formatNumber(subscribe.getStuffPercent()));
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);

        // The dialog is shown first; then its window is stretched to the screen's pixel width,
        // anchored to the bottom and given the inflated view.
        dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = dm.widthPixels;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setContentView(view);

        view.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty. Otherwise a toast is shown and the dialog
                // stays open; the text is not parsed as a number here.
                if (
                        TextUtils.isEmpty(distributionEdit.getText().toString())
                                || TextUtils.isEmpty(retailEdit.getText().toString())
                                || TextUtils.isEmpty(stuffEdit.getText().toString())
                        ) {
                    CommonUtils.showToast("请设置加价比例");
                    return;
                }
                submitAddRate(subscribe.getCategoryId(), distributionEdit.getText().toString(), retailEdit.getText().toString(), stuffEdit.getText().toString());
                // The dialog closes as soon as the request is handed off, before the server
                // answers; the outcome is reported by a toast.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * 商品加价比例设置
     *
     * @param categoryId          类目id
     * @param distributionpercent 经销加价比例
     * @param retailpercent       零售加价比例
     */
    private void submitAddRate(int categoryId, String distributionpercent, String retailpercent, String stuffpercent) {

        // When offline, only a toast is shown and nothing is sent; the dialog has already been
        // dismissed by the caller.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        // The values are joined as typed. For example, category 5 with 10, 20 and 30 gives
        // ?categoryId=5&distributionpercent=10&retailpercent=20&stuffpercent=30.
        String params = "?categoryId=" + categoryId + "&distributionpercent=" + distributionpercent + "&retailpercent=" + retailpercent + "&stuffpercent=" + stuffpercent;

        StringRequest request = new StringRequest("https://api.shop.example/api/product/setproductpriceaddrate" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The blocking loading dialog opened above is closed first in both callbacks.
                LoadingDialog.dismiss();
                CommonUtils.log(">>>" + response);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                // On success the whole list is fetched again instead of patching the edited row;
                // the server message is toasted either way.
                if (resultData.isSuccess()) {
                    loadPriceList();
                }
                CommonUtils.showToast(resultData.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // Errors follow the same three-way split as the list request, with a login
                // redirect only for a 401.
                if (error == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (error.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.not_network);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                    if (error.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + TokenManager.getToken());
                return header;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }


    /**
     * Called by SubscribeAdapter for a row's edit action; a null item is ignored.
     */
    @Override
    public void onEdit(Subscribe subscribe) {
        if (subscribe == null) {
            return;
        }

        showAddPriceDialog(subscribe);
    }


}
