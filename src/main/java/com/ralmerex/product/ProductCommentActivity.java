/*
 * Loads paged reviews for one product with a GET request that carries the page state in its query
 * string, and fills a list that can grow page by page. The first response replaces the list. Only
 * when that first page is full does it register the load-more callback, which advances pageIndex
 * and calls requestComments again with loadMode set to load more. Empty or failed load-more pages
 * roll pageIndex back to prevPageIndex, while request errors during the first load show the error
 * page.
 */
package com.ralmerex.product;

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
import com.ralmerex.model.ProductComment2;
import com.ralmerex.model.ProductCommentData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.ralmerex.product.adapter.ProductCommentAdapter;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 商品评价列表 */
public class ProductCommentActivity extends BaseActivity2 {

	private ProductCommentAdapter adapter;
	/**
	 * Defaults to 0 and only means something after the load-more callback has stored the page it
	 * advanced from.
	 */
	private int prevPageIndex;
	private List<ProductComment2> comments;

	private int productId;
	private int pageIndex = 1;
	private final int MODE_REFRESH = -1;
	private final int MODE_LOAD_MORE = -2;
	/**
	 * Starts at 0, so the first response is handled as a first load and replaces the list.
	 */
	private int loadMode;
	private int pageSize = 20;

	@Override
	protected void initTitle() {
		titleView.setText("评价列表");
		// A missing extra yields 0, which is sent unchanged as productId.
		productId = getIntent().getIntExtra("productId", 0);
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
				R.drawable.divider_10dp_bg));
		recyclerview.addItemDecoration(dividerItemDecoration);

		recyclerview.setLayoutManager(new WrapContentLinearLayoutManager(context,
				LinearLayoutManager.VERTICAL, false));
		// 评价列表
		adapter = new ProductCommentAdapter(context, true);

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
		requestComments();
	}

	/** 请求评价列表 */
	private void requestComments() {
		// The page state is read when the URL is built. For example, productId 7 on page 2 gives
		// productId=7&pageIndex=2&pageSize=20.
		String url = "https://api.shop.example/api/product/getproductcommentlist"
				+ "?productId=" + productId + "&pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize;
		StringRequest request = new StringRequest(
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonUtils.log(">>>成功...." + response);
						showContent();
						if (!TextUtils.isEmpty(response)) {
							ResultData result = JsonUtils.fromJson(response,
									ResultData.class);
							if (result.isSuccess()) {
								// The data part is parsed as a ProductCommentData, and only its
								// rows are kept.
								List<ProductComment2> rows = JsonUtils.fromJson(
										result.getData(),
										ProductCommentData.class).getRows();
								if (loadMode == MODE_LOAD_MORE) {
									// An empty load-more page switches the footer to its end view
									// and steps pageIndex back to the last page that had rows.
									if (rows == null || rows.size() == 0) {
										adapter.loadEnd();
										pageIndex = prevPageIndex;
									} else {
										adapter.setLoadMoreData(rows);
										// Fewer than 20 rows means no page follows, so the footer
										// switches to its end view.
										if (rows.size() < pageSize) {
											adapter.loadEnd();
										}
									}
								} else {
									// First load: the rows replace the list. A non-null empty list
									// also resets the adapter before the empty page shows.
									comments = rows;
									if (comments == null
											|| comments.size() == 0) {
										if (comments != null) {
											// 说明已经加载完了
											adapter.reset();
										}
										showEmpty();
									} else {
										adapter.setNewData(comments);
										// A first page with fewer than pageSize rows ends paging
										// at once. The load-more callback is then never set, and
										// the list stays at one page.
										if (comments.size() < pageSize) {
											adapter.loadEnd();
										} else {
											adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
												@Override
												public void onLoadMore(boolean isReload) {
													if (!CommonUtils.isNetworkAvailable()) {
														CommonUtils
																.showToastRes(R.string.not_network);
														adapter.loadFailed();
														return;
													}
													prevPageIndex = pageIndex;
													pageIndex++;
													loadMode = MODE_LOAD_MORE;
													requestComments();
												}
											});
										}
									}
								}
							} else {
								// When the server reports failure during load-more, the page is
								// restored and the footer offers a retry. In either mode the
								// server's message is shown.
								if (loadMode == MODE_LOAD_MORE) {
									pageIndex = prevPageIndex;
									adapter.loadFailed();
								}
								CommonUtils.showToast(result.getMessage());
							}
						} else {
							showError();
							CommonUtils.showToastRes(R.string.data_fail);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 加载更多失败：保留列表，页码退回，底部显示加载失败，点击重试
						if (loadMode == MODE_LOAD_MORE) {
							pageIndex = prevPageIndex;
							adapter.loadFailed();
						} else {
							// A failed first load has no list to keep, so the whole page shows its
							// error view.
							showError();
						}
						// A 401 response also opens the login screen, after the list state has
						// been updated.
						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == 401) {
							LoginRedirector.toLogin(context);
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("Authorization", "Bearer " + TokenManager.getToken());
				return headerMap;
			}
		};

		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}

}
