/*
 * Shows a paged product list with swipe-to-refresh and a load-more footer, fetched from a JSON
 * endpoint with isShowPreview left at 0. The first load comes from fetchData, a reset to page 1
 * from onRefresh or reload, and the next page from the adapter's load-more listener. Each path
 * sets pageIndex, previousPage and loadMode before calling requestProducts, whose callbacks branch
 * on loadMode. previousPage lets any failed or empty answer return pageIndex to the page it held
 * before the step.
 */
package com.ralmerex.product.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.product.adapter.SuperBuyProductAdapter2;
import com.example.online.LoadPageFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.recycler.adapter.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "deprecation"})
public class SuperbuyFragment extends LoadPageFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	
	private RecyclerView recyclerView;
	private VpSwipeRefreshLayout refreshLayout;
	private SuperBuyProductAdapter2 adapter;
	
	private int pageIndex = 1;
	private int pageSize = 20;
	// Holds the page before the latest step: going from page 2 to 3 stores 2 here, and a failure
	// sets pageIndex back to 2.
	private int previousPage = 1;
	// Stays 0 until a refresh or load-more sets REFRESH_MODE or LOAD_MORE_MODE; after that it
	// keeps the last mode set.
	private int loadMode;
	
	private final int REFRESH_MODE = -1;
	private final int LOAD_MORE_MODE = -2;
	// A refresh or first load replaces this list, while a load-more adds the new rows to its end.
	private List<Product> products = new ArrayList<Product>();
	// Never assigned, so each request sends isShowPreview 0.
	private int showPreview;



	@Override
	protected View createContentView() {
		View v = CommonUtils.inflate(R.layout.aty_recyclerview);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		refreshLayout = (VpSwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
		refreshLayout.setOnRefreshListener(this);
		recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(
				context, LinearLayoutManager.VERTICAL,
				R.drawable.custom_divider, 0, 0);
		recyclerView.addItemDecoration(itemDecoration);
		adapter = new SuperBuyProductAdapter2(context, null,true);
		adapter.setLoadingView(R.layout.load_loading_layout);
		adapter.setLoadFailedView(R.layout.load_failed_layout);
		adapter.setLoadEndView(R.layout.load_end_layout);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				context);
		linearLayoutManager
				.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoadMore(boolean isReload) {
				// Offline, the footer is set to failed and pageIndex is left alone.
				if (!CommonUtils.isNetworkAvailable()) {
					CommonUtils.showToastRes(R.string.not_network);
					adapter.loadFailed();
					return;
				}
				// Records the page before stepping so the handlers can roll it back.
				previousPage = pageIndex;
				pageIndex++;
				loadMode = LOAD_MORE_MODE;
				requestProducts();
			}
		});
		recyclerView.setAdapter(adapter);
		
	}

	// Sends the current pageIndex, pageSize and showPreview with a bearer token header. The
	// listeners then update the list, footer or status views according to loadMode, so both values
	// must be set before calling.
	private void requestProducts() {

		JSONObject requestInfo = new JSONObject();
		try {
			requestInfo.put("pageIndex", pageIndex);
			requestInfo.put("pageSize", pageSize);
			requestInfo.put("isShowPreview", showPreview);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				"https://api.store.example/api/product/getsuperbuyproduct",
				requestInfo, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideStatus();
						if (loadMode == REFRESH_MODE) {
							refreshLayout.setRefreshing(false);
						}
						if (response != null) {
							CommonUtils.log("返回结果：" + response.toString());
							ResultData result = JsonUtils.fromJson(
									response.toString(), ResultData.class);
							if (result.isSuccess()) {
								ProductData productData = JsonUtils
										.fromJson(result.getData(),
												ProductData.class);
								if (productData == null) {
									showEmpty();
									return;
								}
								List<Product> rows = productData.getRows();
								if (loadMode == LOAD_MORE_MODE) {
									// 加载更多
									if (rows == null || rows.size() == 0) {
										adapter.loadEnd();
										// No rows means no further page, so pageIndex drops back
										// to the last page that had data.
										pageIndex = previousPage;
									} else {
										products.addAll(rows);
										adapter.setLoadMoreData(rows);
										// Fewer rows than pageSize ends the list: 20 asked, 7
										// returned shows the end footer.
										if (rows.size() < pageSize) {
											adapter.loadEnd();
										}
									}
								} else {
									// The first page replaces the list, and the result may be
									// null.
									products = rows;
									if (products == null || products.size() == 0) {
										// 没有数据
										showEmpty();
									} else {
										// 返回数据
										recyclerView.scrollToPosition(0);
										// Replaces every old row with the first page; a short page
										// also ends loading.
										adapter.setNewData(products);
										if (products.size() < pageSize) {
											adapter.loadEnd();
										}
									}
								}	
							} else {
								// A failure answer is taken like a failed request: the page step is
								// undone, the first load shows the error view and a later page the
								// failed footer.
								pageIndex = previousPage;
								// A refresh needs nothing here because its spinner was stopped at
								// the top of onResponse.
								if (loadMode == 0) {
									showError();
								} else if (loadMode == LOAD_MORE_MODE) {
									adapter.loadFailed();
								}
								CommonUtils.showToast(result.getMessage());
							}
						} 
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Rolls back the page step, so the next load-more repeats the failed page.
						pageIndex = previousPage;
						// 加载失败
						if (loadMode == 0) {
							showError();
						} else if (loadMode == REFRESH_MODE) {
							refreshLayout.setRefreshing(false);
						} else if (loadMode == LOAD_MORE_MODE) {
							adapter.loadFailed();
						}
						// A 401 status leads to the login screen; other statuses, or no network
						// response, show the failure toast.
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								// 登录过期
								LoginRedirector.toLogin(context);
							} else {
								CommonUtils.showToastRes(R.string.data_fail);
							}
						} else {
							CommonUtils.showToastRes(R.string.data_fail);
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Builds the header when Volley asks for it, so the token current at that time is
				// used.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + TokenManager.getToken());
				return headers;
			}

		};

		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(
				jsonObjectRequest);
	}

	@Override
	protected void fetchData() {
		// Requests the current pageIndex with the loadMode already set; this is 0 only before any
		// refresh or load-more.
		showLoading();
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			showError();
			return;
		}

		requestProducts();

	}

	@Override
	public void onRefresh() {
		// Sets page 1 and saves the old page for rollback; the request still goes out after the
		// no-network toast.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			refreshLayout.setRefreshing(false);
		}
		previousPage = pageIndex;
		pageIndex = 1;
		loadMode = REFRESH_MODE;
		requestProducts();
	}
	
	// Does the same reset as onRefresh, but returns early without a network and leaves the page
	// unchanged.
	public void reload() {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		// 刷新
		previousPage = pageIndex;
		pageIndex = 1;
		loadMode = REFRESH_MODE;
		requestProducts();
	}

	@Override
	protected View createEmptyView() {
		return CommonUtils.inflate(R.layout.goods_empty);
	}

}
