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

import com.adapter.recycler.BaseViewHolder;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.s;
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
    private int flag;

    @Override
    protected void setupTitleBar() {
        titleText.setText("地区选择");
    }

    @Override
    protected View createContentView() {
        View v = CommonUtils.inflate(R.layout.aty_select_region);
        initViews(v);
        return v;
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void initViews(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.a(context, R.drawable.custom_divider);
        itemDecoration.setDrawable(drawable);
        recyclerView.a(itemDecoration);

        regionAdapter = new RegionAdapter(context, null,false);
        regionAdapter.setOnItemClickListener(new com.adapter.recycler.listener.OnItemClickListener<Region>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, Region region, int position) {
                Intent intent = new Intent(context, SelectCityActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("provinceName", regions.get(position).getRegionName());
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) regions.get(position).getChildren());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.b(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(regionAdapter);
    }

    @Override
    protected void loadData() {
        showLoadingPage();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showErrorPage();
        } else {
            flag = getIntent().getIntExtra("flag", 0);
            //加载本地，如果本地缓存有地区列表数据，那么直接使用
            if (TextUtils.isEmpty(TokenManager.getRegionsCache())) {
                requestRegions();
            } else {
                showContentPage();
                regions = JsonUtils.parseRegions(TokenManager.getRegionsCache());
                if (regions != null && regions.size() > 0) {
                    regionAdapter.setData(regions);
                    CommonUtils.log("返回：" + regions.size());
                } else {
                    requestRegions();
                }
            }
        }
    }

    private void requestRegions() {
        s basicParamsRequest = new s("http://api.autoparts.example/api/config/getregionslist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.log(">>>" + response);
                showContentPage();
                ResultData data = JsonUtils.fromJson(response, ResultData.class);
                if (data.isSuccess()) {
                    Gson gson = new Gson();
                    TokenManager.saveRegionsCache(gson.toJson(data.getData()));
                    regions = JsonUtils.parseRegions(gson.toJson(data.getData()));
                    if (regions != null && regions.size() > 0) {
                        regionAdapter.setData(regions);
                        CommonUtils.log("返回：" + regions.size());
                    } else {
                        showEmptyPage();
                    }
                } else {
                    showErrorPage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showErrorPage();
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
            public Map<String, String> k() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(basicParamsRequest);
    }
}
