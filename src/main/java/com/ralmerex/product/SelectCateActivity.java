/*
 * Fetches the category tree and lists the top-level categories. On a tap, it opens the
 * child-category screen with that category's name, its children and the flag received from the
 * caller. The fetched list is also stored as JSON through TokenManager under "categories". The
 * flag is not read here; it is only relayed so the child screen can choose where to go after a
 * selection.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.Category;
import com.ralmerex.model.ResultData;
import com.ralmerex.product.adapter.RegionAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 手机端选择商品所属的分类 */
public class SelectCateActivity extends BaseActivity2 {
	private RegionAdapter adapter;
	private List<Category> categories;
	private int flag;// 传给子分类页面，决定选择后跳转的页面
	
	protected void initTitle() {
		titleView.setText("选择分类");
	}

	@Override
	protected View createContentView() {
		View view = CommonUtils.inflate(R.layout.aty_select_region);
		initView(view);
		return view;
	}
	
	@Override
	protected View createEmptyView() {
		return CommonUtils.inflate(R.layout.loadpage_empty);
	}

	@Override
	protected void initView(View view) {
		RecyclerView recyclerview = (RecyclerView) view
				.findViewById(R.id.recyclerview);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
				DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context,
				R.drawable.custom_divider));
		recyclerview.addItemDecoration(dividerItemDecoration);
		// Starts empty; insert fills it once the categories arrive.
		adapter = new RegionAdapter(context, null, false);
		adapter.setOnItemClickListener(new OnItemClickListener<Category>() {
			
			@Override
			public void onItemClick(BaseViewHolder holder,
					Category info, int index) {
				Intent intent = new Intent(context, SelectCateChildrenActivity.class);
				//为了选择之后区分是编辑银行卡传递过去的 还是编辑商品过去的
				intent.putExtra("flag", flag);
				intent.putExtra("cateName", info.getCategoryName());
				Bundle bundle = new Bundle();			    
				// The cast holds only when getChildren returns an ArrayList. The children travel
				// as a Parcelable list under "children", which the child screen reads back with
				// getParcelableArrayListExtra.
				bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) info.getChildren());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerview.setLayoutManager(linearLayoutManager);
		// 设置适配器
		recyclerview.setAdapter(adapter);
	}
	
	@Override
	protected void loadData() {
		showLoading();
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			showError();
			return;
		}
		// Read after the network check and before the request, so it is set before any list item
		// can be tapped.
		flag = getIntent().getIntExtra("flag", 0);
		requestCategories();
	}
	private void requestCategories() {
		StringRequest request = new StringRequest(
				"https://api.shop.example/api/product/getcatelist",new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonUtils.log(">>>成功...." + response);
						showContent();
						if(!TextUtils.isEmpty(response)){
							ResultData result = JsonUtils.fromJson(response, ResultData.class);
							if(result.isSuccess()){
								Gson gson = new Gson();
								// The data part is serialised back to JSON with Gson, then parsed
								// into Category objects by JsonUtils.
								categories = JsonUtils.toCategoryList(gson.toJson(result.getData()));

								if (categories != null
										&& categories.size() > 0) {
									adapter.insert(categories);
									// The list is saved in the same form as the one shown, so the
									// stored copy matches the screen.
									TokenManager.putString("categories", gson.toJson(categories));
								} else {
									// An empty or unparsed category list leaves the content view
									// showing with no rows, plus a toast.
									CommonUtils.showToastRes(R.string.data_fail);
								}
							}else{
								// When the server reports failure, the content view stays and only
								// the server's message is shown.
								CommonUtils.showToast(result.getMessage());
							}
						}else{
							showError();
							CommonUtils.showToastRes(R.string.data_fail);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any request error shows the error page, and a 401 also opens the login
						// screen.
						showError();
						if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
							LoginRedirector.toLogin(context);
						} 
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("Authorization", "Bearer " + TokenManager.getToken());
				return headerMap;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);	
	}
}
