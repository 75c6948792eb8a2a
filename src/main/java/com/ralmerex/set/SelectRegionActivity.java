/*
 * First step of the region picker: loads the full region tree and lists its top level. loadData
 * checks connectivity, reads the caller's flag and uses the tree cached by TokenManager when it
 * parses to a non-empty list. Otherwise requestRegions downloads it, stores the serialized data
 * back into the cache, parses it with JsonUtils and fills the adapter. A tap starts
 * SelectCityActivity with the flag, the tapped entry's name as provinceName and its children.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.recycler.adapter.BaseViewHolder;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Region;
import com.ralmerex.model.ResultData;
import com.ralmerex.set.adapter.RegionAdapter;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectRegionActivity extends BaseActivity2 {
    private List<Region> regions;
    private RegionAdapter regionAdapter;
    /**
     * The caller's "flag" extra, forwarded down the picker so SelectAreaActivity can choose its
     * destination.
     */
    private int flag;

    @Override
    protected void initTitle() {
        titleView.setText("地区选择");
    }

    @Override
    protected View createContentView() {
        View v = CommonUtils.inflate(R.layout.aty_select_region);
        initView(v);
        return v;
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void initView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);

        regionAdapter = new RegionAdapter(context, null,false);
        regionAdapter.setOnItemClickListener(new com.recycler.adapter.listener.OnItemClickListener<Region>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, Region region, int position) {
                Intent intent = new Intent(context, SelectCityActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("provinceName", regions.get(position).getRegionName());
                Bundle bundle = new Bundle();
                // The tapped entry's children travel in the Intent bundle, so the next screens
                // need no request of their own.
                bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) regions.get(position).getChildren());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(regionAdapter);
    }

    @Override
    protected void loadData() {
        showLoading();
        // Connectivity is checked before the cache, so offline the cached list is not used and the
        // page calls showError.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
        } else {
            flag = getIntent().getIntExtra("flag", 0);
            //加载本地，如果本地缓存有地区列表数据，那么直接使用
            if (TextUtils.isEmpty(TokenManager.getRegionsCache())) {
                requestRegions();
            } else {
                showContent();
                regions = JsonUtils.parseRegions(TokenManager.getRegionsCache());
                // A cache that parses to null or an empty list is treated as missing and fetched
                // again.
                if (regions != null && regions.size() > 0) {
                    regionAdapter.setNewData(regions);
                    CommonUtils.log("返回：" + regions.size());
                } else {
                    requestRegions();
                }
            }
        }
    }

    private void requestRegions() {
        StringRequest request = new StringRequest("https://api.autoparts.example/api/config/getregionslist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.log(">>>" + response);
                showContent();
                // The payload from data.getData() is turned back into JSON with Gson, so one
                // string serves both as the cache and as the parser input.
                ResultData data = JsonUtils.fromJson(response, ResultData.class);
                if (data.isSuccess()) {
                    Gson gson = new Gson();
                    // Saved before parsing, so even a payload that parses to nothing is cached;
                    // the next loadData then parses it, finds it empty and requests again.
                    TokenManager.saveRegionsCache(gson.toJson(data.getData()));
                    regions = JsonUtils.parseRegions(gson.toJson(data.getData()));
                    if (regions != null && regions.size() > 0) {
                        regionAdapter.setNewData(regions);
                        CommonUtils.log("返回：" + regions.size());
                    } else {
                        // A successful reply with no regions calls showEmpty.
                        showEmpty();
                    }
                } else {
                    // A reply whose isSuccess is false calls showError with no toast.
                    showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error state comes first; the toast then depends on how far the request got,
                // and a 401 also redirects to login.
                showError();
                if (volleyError == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (volleyError.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.not_network);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                    if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401){
                        LoginRedirector.toLogin(context);
                    }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Read when Volley builds the request, so the current token is sent as a Bearer
                // Authorization header.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }
}
