/*
 * Shows a paged, pull-to-refresh list of products for one topic and opens a product's detail
 * screen on a tap. Three entry points feed one request method: loadData for the first page,
 * onRefresh for page 1 again, and the adapter's load-more callback for the next page. Each sets
 * pageIndex and loadMode before it calls requestProductList. The response handler reads loadMode
 * to choose between replacing the list and appending to it. It uses prevPageIndex to roll
 * pageIndex back when a load-more page is empty or a request fails.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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
import com.ralmerex.product.adapter.SuperBuyProductAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 金牌商品 */
public class GoldProductActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
	private SuperBuyProductAdapter adapter;// 列表的适配器
	private int pageIndex = 1;
	private int pageSize = 15;
	/**
	 * Page number in effect before the last change to pageIndex. It is restored when a request
	 * fails or a load-more page comes back empty, so the next attempt asks for the same page
	 * again.
	 */
	private int prevPageIndex = 1;
	private final int MODE_REFRESH = -1;
	private final int MODE_LOAD_MORE = -2;
	/**
	 * Starts at 0, which matches neither mode constant, so the first response takes the
	 * replace-the-list branch just as a refresh does. Only onRefresh and the load-more callback
	 * change it.
	 */
	private int loadMode;// 判断是上拉加载更多还是下拉刷新的标记
	private List<Product> products;
	private VpSwipeRefreshLayout swipeLayout;

	private String topicName;// 专题名字
	private int topicId;// 专题Id

	@Override
	protected void initTitle() {
		titleView.setText("金牌团");
		topicName = getIntent().getStringExtra("atopicName");
		// A missing id arrives as 0 and is still sent to the server as atopicId.
		topicId = getIntent().getIntExtra("atopicId", 0);
		// The fixed title is kept unless the caller passed a non-empty topic name.
		if (!TextUtils.isEmpty(topicName)) {
			titleView.setText(topicName);
		}
	}

	@Override
	protected View createContentView() {
		View view = CommonUtils.inflate(context, R.layout.aty_collection);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view) {
		swipeLayout = (VpSwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);

		RecyclerView recyclerView = (RecyclerView) view
				.findViewById(R.id.recyclerview);
		recyclerView.addItemDecoration(new DividerItemDecoration(context,
				LinearLayoutManager.VERTICAL,
				R.drawable.custom_divider, 30, 0));
		recyclerView.scrollToPosition(0);
		// Created without data; rows arrive only through setNewData or setLoadMoreData in the
		// response handler.
		adapter = new SuperBuyProductAdapter(context, null, true);

		adapter.setLoadingView(R.layout.load_loading_layout);
		adapter.setLoadFailedView(R.layout.load_failed_layout);
		adapter.setLoadEndView(R.layout.load_end_layout);

		LinearLayoutManager manager = new LinearLayoutManager(context);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);

		adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoadMore(boolean isReload) {
				// 加载更多
				CommonUtils.log(">>>加载更多");
				// When offline, the footer switches to its failed view and pageIndex is left
				// untouched, so no page is skipped.
				if (!CommonUtils.isNetworkAvailable()) {
					CommonUtils.showToastRes(R.string.not_network);
					adapter.loadFailed();
					return;
				}
				// Saves the current page before advancing. For example, pageIndex 2 becomes 3 with
				// prevPageIndex 2, so a failure can step back to 2.
				prevPageIndex = pageIndex;
				pageIndex++;
				loadMode = MODE_LOAD_MORE;
				requestProductList();
			}
		});

		adapter.setOnItemClickListener(new OnItemClickListener<Product>() {

			@Override
			public void onItemClick(BaseViewHolder holder, Product info,
					int index) {
				// 跳转到商品详情
				if (!CommonUtils.isNetworkAvailable()) {
					CommonUtils.showToastRes(R.string.not_network);
					return;
				}
				// The tapped product's id is the only data passed to the detail screen.
				startActivity(new Intent(context, ProductInfoActivity.class)
						.putExtra("productId", info.getProductId()));
			}
		});

		recyclerView.setAdapter(adapter);
	}

	@Override
	protected View createEmptyView() {
		return CommonUtils.inflate(context, R.layout.goods_empty);
	}

	/** 请求商品列表 */
	private void requestProductList() {
		JSONObject body = new JSONObject();
		try {
			// The body carries the current page state, so callers must set pageIndex and loadMode
			// before calling this method.
			body.put("pageIndex", pageIndex);
			body.put("pageSize", pageSize);
			body.put("atopicId", topicId);
			CommonUtils.log(">>>" + body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, "https://api.shop.example/api/product/getgroupproductlist", body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						CommonUtils.log("jsonObject>>>" + response.toString());
						swipeLayout.setRefreshing(false);
						showContent();
						if (!TextUtils.isEmpty(response.toString())) {
							ResultData resultData = JsonUtils.fromJson(response.toString(),
									ResultData.class);

							if (resultData.isSuccess()) {
								ProductData productData = JsonUtils.fromJson(resultData.getData(),
										ProductData.class);
								// A null data object clears the kept list and shows the empty
								// page, whichever mode is active.
								if (productData == null) {
									if (products != null) {
										products.clear();
									}
									showEmpty();
									CommonUtils.showToast("没有相关商品");
									return;
								}

								List<Product> rows = productData
										.getRows();

								if (loadMode == MODE_LOAD_MORE) {
									// 加载更多
									if (rows == null || rows.size() == 0) {
										adapter.loadEnd();
										// An empty load-more page means the previous one was the
										// last, so pageIndex goes back and a retry does not
										// request past the end.
										pageIndex = prevPageIndex;
										CommonUtils.showToast("已经加载完全部商品");
										return;
									}
									adapter.setLoadMoreData(rows);
									// A short page ends paging. With pageSize 15, a page of 9 rows
									// is appended and the footer switches to its end view.
									if (rows.size() < pageSize) {
										CommonUtils.showToast("已经加载完全部商品");
										adapter.loadEnd();
									}
								} else {
									// 首次加载 或者 下拉刷新
									products = rows;
									// First load or refresh: the new rows replace the list. When
									// there are none, the adapter is reset only if the server sent
									// an empty list rather than no list.
									if (products == null
											|| products.size() == 0) {
										if(products!=null){
											adapter.reset();
										}
										showEmpty();
										CommonUtils.showToast("没有相关商品");
										return;
									}
									adapter.setNewData(products);
									if (products.size() < pageSize) {
										adapter.loadEnd();
									}
								}
							} else {
								// 失败
								if(products!=null){
									// When the server reports failure, the kept list is emptied
									// and handed to the adapter before the empty page is shown.
									products.clear();
									adapter.setNewData(products);
								}
								showEmpty();
							}
						} else {
							if(products!=null){
								products.clear();
								adapter.setNewData(products);
							}
							showEmpty();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						swipeLayout.setRefreshing(false);
						// Restores the page in both modes. After a failed refresh from page 3,
						// pageIndex is 3 again, so load-more continues where it was.
						pageIndex = prevPageIndex;
						// Only a load-more request owns the footer, so only then does the footer
						// switch to the failed view; a refresh just stops the spinner.
						if (loadMode == MODE_LOAD_MORE) {
							adapter.loadFailed();
						}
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
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headerMap = new HashMap<>();
				// Volley asks for headers when it sends the request, so the token current at that
				// moment is used.
				headerMap.put("Authorization", "Bearer " + TokenManager.getToken());
				return headerMap;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}

	@Override
	protected void loadData() {
		// If offline at start, the error page is shown and no request is sent.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			showError();
			return;
		}
		requestProductList();
	}

	@Override
	public void onRefresh() {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			swipeLayout.setRefreshing(false);
			return;
		}
		// A refresh restarts at page 1 but remembers the old page, so a failed refresh can restore
		// it.
		prevPageIndex = pageIndex;
		pageIndex = 1;
		loadMode = MODE_REFRESH;
		requestProductList();
	}
}
