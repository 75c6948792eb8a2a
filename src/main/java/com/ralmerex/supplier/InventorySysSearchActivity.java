/*
 * Searches the supplier's own products by keyword and sale state and shows the results in a paged
 * list with pull-to-refresh and load-more. Search, refresh, load-more and the broadcast-triggered
 * reload each set pageIndex, previousPageIndex and loadMode, then call requestProducts. The
 * response callbacks read loadMode as it is when they run to decide which progress indicator to
 * stop and whether to replace or append rows. Changing a product's sale state sends a broadcast.
 * This screen's own receiver, registered in initViews and unregistered in onDestroy, catches it
 * and reloads the first page.
 */
package com.ralmerex.supplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.supplier.adapter.ProductAdapter;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 库存商品搜索
 * */
public class InventorySysSearchActivity extends BaseFragmentActivity implements
		SwipeRefreshLayout.OnRefreshListener, ProductAdapter.ProductActionListener{

	private VpSwipeRefreshLayout refreshLayout;
	private String searchKeyword;
	private RecyclerView recyclerView;
	// 第一页 page_index参数
	private final int firstPageIndex = 1;
	// 初始第一页。下拉刷新设置为第一页，上啦加载+1，加载失败恢复上一页
	private int pageIndex = firstPageIndex;
	/**
	 * A page with fewer than this many rows marks the end of the list.
	 */
	private int pageSize = 15;
	private ProductAdapter productAdapter;
	// 标志位，标志开始刷新，还是加载更多（0 为初次加载）
	private int loadMode;
	// 下拉刷新标志位
	private final int modeRefresh = -1;
	// 加载更多标志位
	private final int modeLoadMore = -2;
	// 加载更多失败时，恢复之前的页数
	private int previousPageIndex;
	private int pendingPosition;
	/**
	 * Taken from the intent extra, with -1 when the extra is missing, and sent with every search
	 * unchanged.
	 */
	private int saleState=-1; //售卖状态
	/**
	 * Mirrors the rows held by the adapter, so a product can be checked for membership before it
	 * is removed after a state change.
	 */
	private List<Product> products= new ArrayList<Product>();

	@Override
	protected void initViews() {
		// Registration happens first so that state changes made from this screen also trigger a
		// reload. onDestroy undoes it.
		registerSearchReceiver();
		
		searchKeyword = getIntent().getStringExtra("strSearch");
		saleState = getIntent().getIntExtra("saleState",-1);
		CommonUtils.log("saleState>>>"+saleState);
		
        SpannableString hint = new SpannableString(CommonUtils.getString(R.string.txt_search_hint));
        searchEdit.setHint(hint);
        searchButton.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				
				CommonUtils.log(">>>actionId" + actionId);
				// Both the IME search action and a hardware Enter key start a search. Any other
				// action returns false, so the editor keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					CommonUtils.log(">>>搜索");
					searchKeyword = searchEdit.getText().toString();
					// 请求数据
					if (!CommonUtils.isNetworkAvailable()) {
						CommonUtils.showToastRes(R.string.not_network);
						return true;
					}
					// A new search restarts at page 1. The old page is kept in previousPageIndex
					// so that a failed request can restore it.
					previousPageIndex = pageIndex;
					pageIndex = firstPageIndex;
					// Mode 0 means a fresh search, which uses the blocking loading dialog rather
					// than the swipe spinner.
					loadMode = 0;
					requestProducts();
					return true;
				} else {
					return false;
				}
			}
		});
        
        // Pre-fills the box with the keyword passed in, with the cursor placed at the end.
        if (!TextUtils.isEmpty(searchKeyword)) {
        	searchEdit.setText(searchKeyword);
        	searchEdit.setSelection(searchKeyword.length());
		}
        
        findViewById(R.id.llSearch).setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 searchKeyword = searchEdit.getText().toString();
				 //请求数据
				 if (!CommonUtils.isNetworkAvailable()) {
						CommonUtils.showToastRes(R.string.not_network);
						return;
				}
				previousPageIndex = pageIndex;
				pageIndex = firstPageIndex;
				loadMode = 0;
				requestProducts();
			}
		});

        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

		// The adapter starts with no data. Its loading, failed and end footers are the layouts set
		// below.
		productAdapter = new ProductAdapter(context, null,true);
		productAdapter.setLoadingView(R.layout.load_loading_layout);
		productAdapter.setLoadFailedView(R.layout.load_failed_layout);
		productAdapter.setLoadEndView(R.layout.load_end_layout);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		productAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore(boolean isReload) {
				// Without a network, the footer switches to failed and the page number is left as
				// it was.
				if (!CommonUtils.isNetworkAvailable()) {
					CommonUtils.showToastRes(R.string.not_network);
					productAdapter.loadFailed();
					return;
				}
				// For example, with pageIndex at 2, previousPageIndex becomes 2 and page 3 is
				// requested. A failure puts pageIndex back to 2.
				previousPageIndex = pageIndex;
				pageIndex++;
				loadMode = modeLoadMore;
				requestProducts();
			}
		});

		productAdapter.setListener(this);
		recyclerView.setAdapter(productAdapter);
	}

	private void requestProducts() {
		// With an empty keyword no request is sent. Only refresh mode has to stop its spinner
		// here, because the mode 0 dialog has not yet been shown.
		if (TextUtils.isEmpty(searchKeyword)) {
			if(loadMode == modeRefresh){
				refreshLayout.setRefreshing(false);
			}
			CommonUtils.showToast("请输入搜索内容");
			return;
		}else{
			JSONObject jsonBody = new JSONObject();
			try {
				jsonBody.put("pageIndex", pageIndex);
				jsonBody.put("pageSize", pageSize);
				 jsonBody.put("saleState", saleState);
				// 搜索内容
				 jsonBody.put("searchContent", searchKeyword);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 如果是初次加载时
			if (loadMode == 0) {
				LoadingDialog.show(context);
			}
			JsonObjectRequest request = new JsonObjectRequest(
					"https://api.mall.example/api/product/getmyproductlist",
					jsonBody, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							if (loadMode == 0) {
								LoadingDialog.dismiss();
							}
							if(loadMode == modeRefresh){
								refreshLayout.setRefreshing(false);
							}
							
							if (jsonObject != null) { 	
								CommonUtils.log("返回结果：" + jsonObject.toString());
								ResultData data = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
								if(data.isSuccess()){
									ProductData productData = JsonUtils.fromJson(data.getData(), ProductData.class);
									List<Product> rows = productData.getRows();
									// An empty load-more page ends the list and restores the
									// previous index. For example, after page 3, an empty page 4
									// sets pageIndex back to 3, so a later load-more asks for page
									// 4 again.
									if (loadMode == modeLoadMore) {
										if (rows == null || rows.size() == 0) {
											productAdapter.loadEnd();
											pageIndex = previousPageIndex;
										} else {
											products.addAll(rows);
											productAdapter.setLoadMoreData(rows);
											// A short page, such as 7 rows when the page size is
											// 15, means no more pages exist, so the end footer is
											// shown at once.
											if (rows.size() < pageSize) {
												productAdapter.loadEnd();
											}
										}
									} else {
										// Search and refresh replace the whole list, which may be
										// null. In that case the adapter gets it as it is, and a
										// toast reports that no products matched.
										products = rows;
										if (products == null || products.size() == 0) {
											productAdapter.setNewData(products);
											CommonUtils.showToast("没有相关商品");
										} else {
											// The list scrolls back to the top so that the new
											// first page is visible.
											recyclerView.scrollToPosition(0);
											productAdapter.setNewData(products);
											if (products.size() < pageSize) {
												productAdapter.loadEnd();
											}
										}
									}
								} else {
									// 请求失败，恢复之前的页数
									pageIndex = previousPageIndex;
									// When the server reports failure, only load-more shows the
									// failed footer. The dialog and the refresh spinner were
									// already stopped above.
									if (loadMode == modeLoadMore) {
										productAdapter.loadFailed();
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Any transport error restores the page index, then stops whichever
							// indicator the current mode started.
							pageIndex = previousPageIndex;
							if (loadMode == 0) {
								LoadingDialog.dismiss();
							} else if (loadMode == modeRefresh) {
								refreshLayout.setRefreshing(false);
							} else if (loadMode == modeLoadMore) {
								productAdapter.loadFailed();
							}
							// A null error or a missing networkResponse shows the data-failure
							// toast. Of the HTTP statuses, only 401 leads to login.
							if (error == null || error.networkResponse == null) {
								CommonUtils.showToastRes(R.string.data_fail);
							} else {
								if (error.networkResponse.statusCode == 401) {
									// 登录失效
									LoginRedirector.toLogin(context);
								} else {
									CommonUtils.showToastRes(R.string.data_fail);
								}
							}
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Bearer " + TokenManager.getToken());
					return headers;
				}
			};
			MyApplication.getInstance().addToRequestQueue(request);
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.aty_inventory_search);
	}

	@Override
	public void onRefresh() {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			refreshLayout.setRefreshing(false);
			return;
		}
		previousPageIndex = pageIndex;
		pageIndex = firstPageIndex;
		loadMode = modeRefresh;
		requestProducts();
	}

	
	@Override
	public void onDeleteProduct(int position, Product product) {
	}

	// 上架
	@Override
	public void onShelfProduct(int position, Product product) {
		// Each action passes its own state code to changeProductState: 3 here, 2 for sold out and
		// 4 for taking the product off the shelf.
		changeProductState(position, product, 3);
	}
	
	// 售罄
	@Override
	public void onSoldProduct(int position, Product product) {
		changeProductState(position, product, 2);
	}
	
	// 下架
	@Override
	public void onOffProduct(int position, Product product) {
		changeProductState(position, product, 4);
	}

	//上下架接口调用
	private void changeProductState(final int position, final Product product,int state) {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		LoadingDialog.show(context);
        // The product id and the target state travel as query parameters on a GET request.
        String paramStr = "?productId="+product.getProductId()+"&state="+state;
		StringRequest request = new StringRequest("https://api.mall.example/api/product/editproductstate"+ paramStr,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						// An empty body dismisses the dialog and returns without any toast.
						if (TextUtils.isEmpty(response)) {
							return;
						}
						CommonUtils.log("返回结果：" + response);
						ResultData data = JsonUtils.fromJson(response, ResultData.class);
						// On success, the product is removed from both the backing list and the
						// adapter at the position the adapter reported. Then the broadcast below
						// makes this screen reload page 1.
						if (data.isSuccess()) {
							// 刷列表
							if (products.contains(product)) {
								products.remove(product);
								productAdapter.remove(position);
							}
							sendBroadcast(new Intent("czy.ACTION_PRODUCT_SEARCH"));
						}

						CommonUtils.showToast(data.getMessage());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						// A 401 sends the user to login, and every error, a 401 included, also
						// shows the data-failure toast.
						if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
							// 登录失效
							LoginRedirector.toLogin(context);
						}
						CommonUtils.showToastRes(R.string.data_fail);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * 收到刷新广播后重新加载第一页商品
	 * */
	public void refreshProducts() {
		// The reload uses refresh mode, so its response stops the swipe spinner even when the user
		// did not pull to refresh.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		previousPageIndex = pageIndex;
		pageIndex = firstPageIndex;
		loadMode = modeRefresh;
		requestProducts();
	}
	
	/**
	 * 自定义广播接收者，接收商品列表刷新广播
	 */
	private BroadcastReceiver searchReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the product-search action triggers a reload; other intents are ignored.
			if(intent.getAction().equals("czy.ACTION_PRODUCT_SEARCH")){
				refreshProducts();
			}
		}
	};
	
	/**
	 * 注册广播接收者，用于刷新商品列表
	 */
	public void registerSearchReceiver() {
		IntentFilter filter = new IntentFilter();  
		filter.addAction("czy.ACTION_PRODUCT_SEARCH");
		registerReceiver(searchReceiver, filter); 
	}

	@Override
	public void onDestroy() {
		if (searchReceiver != null) {
			CommonUtils.log(">>>广播被取消了");
			// The unregister call is guarded because Android throws IllegalArgumentException for a
			// receiver that is not registered. Nulling the field afterwards makes a second
			// onDestroy call skip this block.
			try {
				unregisterReceiver(searchReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			searchReceiver = null;
		}
		super.onDestroy();
	}
}
