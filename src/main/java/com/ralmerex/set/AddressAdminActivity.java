/*
 * Lists the user's shipping addresses in a pull-to-refresh RecyclerView loaded from a server with
 * a bearer token, and opens AddressEditActivity to add or change one. The "flag" intent extra
 * selects the mode: with -5 a tapped address is returned to the caller and the screen finishes;
 * otherwise the tap opens the editor for that address. loadData shows a loading state and fetches
 * only when the network is available; each successful response replaces the list, and failures
 * show the error state and a toast, with HTTP 401 sending the user to login. An editor result with
 * result code 1 triggers a reload.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.set.adapter.AddressAdapter;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.ralmerex.model.Address;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理
 */
public class AddressAdminActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
    private View emptyView;
    /**
     * Holds the addresses from the latest successful load and is refilled in place once it already
     * holds items.
     */
    private List<Address> addressList;
    private VpSwipeRefreshLayout refreshLayout;
    private AddressAdapter addressAdapter;
    private Button addButton;

    /**
     * Read from the intent in initTitle, defaulting to 0; the item click handler compares it at
     * tap time.
     */
    private int flag = 0;
    /**
     * -1 is sent as the flag extra when an existing address is opened for editing; -5 is the
     * select-mode value.
     */
    private final int defaultFlag = -1;
    private final int selectFlag = -5;//選擇地址模式

    @Override
    protected void initTitle() {
        titleView.setText("收货地址管理");
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == selectFlag)
            titleView.setText("选择收货地址");
    }

    @Override
    protected View createContentView() {
        View contentView = CommonUtils.inflate(R.layout.aty_address_admin);
        initView(contentView);
        return contentView;
    }

    /**
     * 初始化中间内容
     *
     * @param contentView
     */
    @Override
    protected void initView(View contentView) {
        //完整内容区域
        refreshLayout = (VpSwipeRefreshLayout) contentView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        //列表区域
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        // Inflated with the RecyclerView's parent only for layout parameters and not attached; the
        // adapter shows it when it has no items.
        emptyView = LayoutInflater.from(context).inflate(R.layout.order_empty, (ViewGroup) recyclerView.getParent(), false);
        // The adapter starts with no data and is filled by insert after the first load.
        addressAdapter = new AddressAdapter(context, null, false);
        addressAdapter.setEmptyView(emptyView);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider,40,0));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(addressAdapter);
        addressAdapter.setOnItemClickListener(new OnItemClickListener<Address>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Address address, int position) {
                // Network availability is checked on every tap, and nothing is opened while
                // offline.
                if (CommonUtils.isNetworkAvailable()) {
                    if (flag == selectFlag) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("address", address);
                        intent.putExtras(bundle);
                        // Returns the parcelable address under "address", with requestCodeEdit
                        // (value 1) as the result code.
                        setResult(requestCodeEdit, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(context, AddressEditActivity.class);
                        intent.putExtra("flag", defaultFlag);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("address", address);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, requestCodeEdit);
                    }
                } else
                    CommonUtils.showToastRes(R.string.not_network);
            }
        });

        //底部添加按钮
        addButton = (Button) contentView.findViewById(R.id.btnAddress);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor without extras to add a new address; the result is handled in
                // onActivityResult.
                startActivityForResult(new Intent(context, AddressEditActivity.class), requestCodeAdd);
            }
        });
    }

    @Override
    protected void loadData() {
        // The loading state is shown first; when offline it is replaced at once by the error
        // state.
        showLoading();
        if (CommonUtils.isNetworkAvailable())
            loadAddresses();
        else {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
        }
    }

    public void loadAddresses() {
        String url = "https://api.shop-service.example/api/member/getshippingaddresslist";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.log(">>>" + response);
                // Stops the refresh spinner and shows content before parsing, so every response,
                // even a failed one, leaves the content view visible.
                refreshLayout.setRefreshing(false);
                showContent();
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                if (resultData.isSuccess()) {
                    List<Address> list = JsonUtils.toAddressList(resultData.getData());
                    if (list != null && list.size() > 0) {
                        CommonUtils.log("返回：" + list.size());
                        // An earlier non-empty list is cleared, the adapter reset and the new
                        // items copied in; otherwise the parsed list is used directly. With 3
                        // items held and 2 returned, the list ends with 2 and insert pushes those
                        // 2.
                        if (addressList != null && addressList.size() > 0) {
                            addressList.clear();
                            addressAdapter.reset();//清空列表
                            addressList.addAll(list);
                        } else
                            addressList = list;
                        addressAdapter.insert(addressList);
                    } else {
                        // An empty result clears the adapter only when a list was loaded before,
                        // and the notify call shows the empty layout.
                        if (addressList != null) {
                            addressAdapter.reset();//清空列表
                            addressAdapter.notifyDataSetChanged();//显示空布局
                        }
                    }
                } else {
                    // A response flagged unsuccessful also clears the adapter so the empty layout
                    // appears.
                    if (addressAdapter != null) {
                        addressAdapter.reset();//清空列表
                        addressAdapter.notifyDataSetChanged();//显示空布局
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.setRefreshing(false);
                showError();
                // A null error gives the generic failure toast; no network response gives the
                // no-network toast; otherwise the generic toast is shown, and a 401 additionally
                // redirects to login.
                if (volleyError == null)
                    CommonUtils.showToastRes(R.string.data_fail);
                else {
                    if (volleyError.networkResponse == null)
                        CommonUtils.showToastRes(R.string.not_network);
                    else {
                        CommonUtils.showToastRes(R.string.data_fail);
                        if (volleyError.networkResponse.statusCode == 401) {
                            //登录失效或未登录
                            LoginRedirector.toLogin(context);
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Every request carries the stored token as a Bearer Authorization header.
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        // Queued through the application's shared request queue with its default retry policy.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads directly without the network check; offline failures arrive
        // through the error listener.
        loadAddresses();
    }

    /**
     * Both codes are 1, so the check in onActivityResult matches results from both the add and the
     * edit launches.
     */
    private final int requestCodeAdd = 1, requestCodeEdit = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the returned result code is 1.
        if (1 == resultCode && requestCode == requestCodeAdd) {
            loadAddresses();//刷新
        }
    }

    @Override
    protected View createEmptyView() {
        View contentView = CommonUtils.inflate(R.layout.loadpage_empty);
        TextView textView = (TextView) contentView.findViewById(R.id.tvEmpty);
        textView.setText("暂未添加收货地址，点击去添加~");
        // Tapping the empty-page text opens the editor to add a first address, like the bottom
        // button.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AddressAdminActivity.this, AddressEditActivity.class), requestCodeAdd);
            }
        });
        return contentView;
    }


    /**
     * Follows the same edit flow as the RecyclerView handler but looks up addressList by position,
     * so addressList must hold the loaded addresses when it runs.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (CommonUtils.isNetworkAvailable()) {
                Intent intent = new Intent(AddressAdminActivity.this, AddressEditActivity.class);
                intent.putExtra("flag", defaultFlag);
                Bundle bundle = new Bundle();
                bundle.putParcelable("address", addressList.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, requestCodeEdit);
            } else
                CommonUtils.showToastRes(R.string.not_network);
        }
    };

}
