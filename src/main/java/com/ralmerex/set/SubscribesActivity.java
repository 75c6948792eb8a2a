/*
 * Lets a shop choose which product categories it agents, or switch on agenting of every product at
 * once. Loading is a chain: loadData checks the network, requestAgentType fetches the saved mode
 * into agentType, and its success handler always goes on to requestCanAgentCateList, which parses
 * the category tree into sus and calls bindData. sus, checkedSus and the two flags are shared
 * state that the click handlers, bindData and onCheckChanged all rewrite. Save goes through
 * setAgentType when either flag is 1, otherwise straight to submitAgentCategories. Every request
 * sends the bearer token, and a 401 response opens the login screen.
 */
package com.ralmerex.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Subscribe;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.adapter.SubscribeAdapter;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 商品代理 */
public class SubscribesActivity extends BaseActivity2 implements ExpandableListView.OnChildClickListener, SubscribeAdapter.OnCheckChangeListener {
	
	/**
	 * Read from the intent with a default of 0, then sent both as the shopId query value and as
	 * agentShopId in the save body.
	 */
	private int shopId;
	private String shopName;
	private TextView shopNameView;
	private ExpandableListView expandableListView;
	/**
	 * Stays null until the category list arrives; each top-level entry may hold a children list,
	 * and those children are what gets saved.
	 */
	private List<Subscribe> sus;//一级分区
	/**
	 * Holds only child entries whose isAgented is 1, never groups; submitAgentCategories sends
	 * exactly this list, so it must be rebuilt whenever marks change.
	 */
	private List<Subscribe> checkedSus = new ArrayList<>();
	private SubscribeAdapter adapter;
	private LinearLayout allCheckLayout,shopLayout,agentLayout,agentShopLayout;
	private ImageView allCheckImage,agentImage;
	/**
	 * Drives which icon allCheckImage shows and which way the select-all click flips every mark.
	 */
	private int allChecked = 1;//1全选、0不是全选
	/**
	 * agentType is the mode the server last reported or accepted; agentState is the on-screen
	 * toggle. A value of 1 in either means all-agent.
	 */
	private int agentType,agentState;//1开通分销
	
	@Override
	protected void initTitle() {
		shopId = getIntent().getIntExtra("shopId", 0);
		shopName = getIntent().getStringExtra("shopName");
		this.titleView.setText("商品代理");
		rightView.setVisibility(View.VISIBLE);
		rightView.setText("保存");
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//开启全部分销不需要保存商品
				if(agentState==1||agentType==1){
					// For example, agentType 1 with agentState 0 means the user switched all-agent
					// off; setAgentType posts 0 and then saves the categories itself.
					setAgentType();
					return;
				}
				// Reached only when both flags are 0, so the checked categories are posted without
				// changing the mode.
				submitAgentCategories();
			}
		});
	}
	@Override
	protected View createContentView() {
		 View view = CommonUtils.inflate(R.layout.aty_subscribes);
		 initView(view);
        return view;
	}
	
	@Override
	protected void initView(View view) {
		shopNameView = (TextView) view.findViewById(R.id.tvShopName);
		// Concatenating with an empty string shows the text "null" when the extra is absent
		// instead of throwing.
		shopNameView.setText(""+shopName);
		expandableListView = (ExpandableListView)view.findViewById(R.id.expanListview);
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnChildClickListener(this);
		// sus is still null here; the adapter gets the real list later through setData.
		adapter = new SubscribeAdapter(this, sus);
		expandableListView.setAdapter(adapter);
		allCheckLayout = (LinearLayout) view.findViewById(R.id.llAllCheck);
		allCheckImage = (ImageView) view.findViewById(R.id.ivAllCheck);
		shopLayout = (LinearLayout)view.findViewById(R.id.llShop);
		// The level stored by TokenManager is parsed as an int; any value above 1 hides the shop
		// row.
		if(!TextUtils.isEmpty(TokenManager.getString("level"))&&Integer.parseInt(TokenManager.getString("level"))>1){
			shopLayout.setVisibility(View.GONE);
		}
		agentShopLayout = (LinearLayout)view.findViewById(R.id.llAgentShop);
		agentImage = (ImageView) view.findViewById(R.id.ivAgent);
		agentLayout = (LinearLayout)view.findViewById(R.id.llAgent);
		agentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every toggle starts from an empty selection. Turning all-agent on also hides the
				// category section and shows select-all as unchecked.
				checkedSus.clear();
				if (agentState==0) {//是否一键全部分销
					agentState = 1;
					agentImage.setImageResource(R.drawable.icon_xzsa);
					agentShopLayout.setVisibility(View.GONE);
					//全部代理，取消全选
					allChecked = 0;
					allCheckImage.setImageResource(R.drawable.icon_xzs);
				}else {
					// Turning all-agent off unmarks every group and child, so checkedSus stays
					// empty until the user ticks items or uses select-all.
					agentState = 0;
					agentImage.setImageResource(R.drawable.icon_xzs);
					agentShopLayout.setVisibility(View.VISIBLE);
					if (sus != null) {
						for (int i = 0; i < sus.size(); i++) {
							sus.get(i).setIsAgented(0);
							if (sus.get(i).getChildren()!=null) {
								for (int j = 0; j < sus.get(i).getChildren().size(); j++) {
									sus.get(i).getChildren().get(j).setIsAgented(0);
								}
							}
						}
					}
				}
				// Pushes the mutated list back so the rows redraw with the new marks.
				adapter.setData(sus);
			}
		});
	}
	@Override
	protected void loadData() {
		// Loading is shown before the network check so showError can replace it when offline.
		showLoading();
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			showError();
			return;
		}
		// Only the first request starts here; the category list is requested from its success
		// handler.
		requestAgentType();
	}

	/**
	 * Copies agentType into agentState and the toggle, then for a non-empty list sets the
	 * select-all icon and rebuilds checkedSus. Example: groups A(1) and B(0) make allChecked 0; if
	 * A has children c1(1) and c2(0), checkedSus becomes [c1].
	 */
	private void bindData(){
		if (agentType==1) {
			agentState = 1;
			agentShopLayout.setVisibility(View.GONE);
			agentImage.setImageResource(R.drawable.icon_xzsa);
		}else {
			agentState = 0;
			agentShopLayout.setVisibility(View.VISIBLE);
			agentImage.setImageResource(R.drawable.icon_xzs);
		}
		if (sus!=null&&sus.size()>0) {
			adapter.setData(sus);
			// Safe because the size check above guarantees a group at index 0.
			expandableListView.expandGroup(0);
			for (int i = 0; i < sus.size(); i++) {
				// Only groups decide the select-all state; children are read just to fill
				// checkedSus.
				if (sus.get(i).getIsAgented()==0) {
					allChecked = 0;
					break;
				}
			}
			if (allChecked==0) {
				allCheckImage.setImageResource(R.drawable.icon_xzs);
			}else {
				allCheckImage.setImageResource(R.drawable.icon_xzsa);
			}
			
			checkedSus.clear();
			for (int i = 0; i < sus.size(); i++) {
				if (sus.get(i).getChildren()!=null) {
					for (int j = 0; j < sus.get(i).getChildren().size(); j++) {
						if (sus.get(i).getChildren().get(j).getIsAgented()==1) {
							checkedSus.add(sus.get(i).getChildren().get(j));
						}
					}
				}
			}
			
			// Attached only when the list is non-empty, so with no categories the select-all row
			// does nothing.
			allCheckLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkedSus.clear();
					if (allChecked==0) {
						allChecked = 1;
						allCheckImage.setImageResource(R.drawable.icon_xzsa);
						// Marks every group and child as agented and adds each child to the
						// cleared checkedSus.
						for (int i = 0; i < sus.size(); i++) {
							sus.get(i).setIsAgented(1);
							if (sus.get(i).getChildren()!=null) {
								for (int j = 0; j < sus.get(i).getChildren().size(); j++) {
									sus.get(i).getChildren().get(j).setIsAgented(1);
									checkedSus.add(sus.get(i).getChildren().get(j));
								}
							}
						}
					}else {
						// Unmarks everything; checkedSus was cleared above and stays empty.
						allChecked = 0;
						allCheckImage.setImageResource(R.drawable.icon_xzs);
						for (int i = 0; i < sus.size(); i++) {
							sus.get(i).setIsAgented(0);
							if (sus.get(i).getChildren()!=null) {
								for (int j = 0; j < sus.get(i).getChildren().size(); j++) {
									sus.get(i).getChildren().get(j).setIsAgented(0);
								}
							}
						}
					}
					adapter.setData(sus);
				}
			});
		}
	}
	
	//查询代理类型
	private void requestAgentType() {
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		String url = "https://api.mall.example/api/product/getagenttype";
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The content view is shown for any reply, successful or not.
						showContent();
						CommonUtils.log(">>>" + response);
						ResultData rd = JsonUtils.fromJson(response, ResultData.class);
						if (rd.isSuccess()) {
							CommonUtils.log(">>>" + rd.getData().toString());
							// The value goes through Double first, so a reply such as "1.0"
							// becomes 1.0 and then the int 1. On failure agentType keeps its
							// previous value.
							agentType = (int) Double.parseDouble(rd.getData().toString());//后台返回value需要转型
						}
						// Runs whether or not the type request succeeded, so the list always loads
						// after a reply.
						requestCanAgentCateList(); 
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showError();
						// A null error or an HTTP error shows a data failure; an error with no
						// response is treated as no network.
						if (error == null) {
							CommonUtils.showToastRes(R.string.data_fail);
						} else if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
						} else {
							CommonUtils.showToastRes(R.string.data_fail);
							if(error.networkResponse.statusCode==401){
								LoginRedirector.toLogin(context);
							}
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
	
	//查询商品列表
	private void requestCanAgentCateList() {
		CommonUtils.log("shopId>>>"+shopId);
		// shopId is appended unencoded; it is 0 when the intent had no extra.
		String url = "https://api.mall.example/api/product/getcanagentcatelist?shopId="+shopId;
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						CommonUtils.log(">>>" + response);
						showContent();
						ResultData rd = JsonUtils.fromJson(response,
								ResultData.class);
						if (rd.isSuccess()) {
							// Replaces the whole list, so marks from before the reload are dropped
							// and bindData rebuilds checkedSus.
							sus = JsonUtils.parseSubscribeList(rd.getData());
							bindData();
						}else {
							// A reply that is not a success shows the error page instead of an
							// empty list.
							showError();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showError();
						if (error == null) {
							CommonUtils.showToastRes(R.string.data_fail);
						} else if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
						} else {
							CommonUtils.showToastRes(R.string.data_fail);
							if(error.networkResponse.statusCode==401){
								LoginRedirector.toLogin(context);
							}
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
	
	//保存选中的类型
	private void submitAgentCategories(){
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		String url = "https://api.mall.example/api/product/categoryagentsave";
		// Body is agentShopId plus categoryList, one categoryId/parentId pair per entry in
		// checkedSus; an empty selection sends an empty array.
		JSONObject params = new JSONObject();
		try {
			params.put("agentShopId", shopId); 
			JSONArray array = new JSONArray(); 
			for (int i = 0; i < checkedSus.size(); i++) { 
				JSONObject json = new JSONObject(); 
				json.put("categoryId", checkedSus.get(i).getCategoryId());
				json.put("parentId", checkedSus.get(i).getParentId()); 
				array.put(json); 
			} 
			params.put("categoryList", array); 
		} catch (NumberFormatException e) {
			e.printStackTrace(); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonUtils.log(""+params.toString());
		// The dialog is dismissed in both callbacks, so every reply closes it.
		LoadingDialog.show(context);
		JsonObjectRequest request = new JsonObjectRequest(
				url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						LoadingDialog.dismiss();
						// A null body only closes the dialog, with no message.
						if (jsonObject != null) {
							CommonUtils.log("返回结果："
									+ jsonObject.toString());
							ResultData rd = JsonUtils.fromJson(
									jsonObject.toString(),
									ResultData.class);
							if (rd.isSuccess()) {
								showAgentSuccessDialog();
							}else {
								CommonUtils.showToast(rd.getMessage());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						// Unlike the other requests, a reply with no network response shows the
						// data-failure toast, not the no-network one.
						if(error==null||error.networkResponse==null){
							CommonUtils.showToastRes(R.string.data_fail);
							return;
						}
						if(error.networkResponse.statusCode==401){
							LoginRedirector.toLogin(context);
						}else{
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
	
	//保存代理类型
	private void setAgentType(){
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		// agentState travels as the isAgentone query value: 1 turns all-agent on, 0 turns it off.
		String url = "https://api.mall.example/api/product/setagenttype?isAgentone="+agentState;
		// Shown before queuing; both callbacks dismiss it.
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Request.Method.POST,
				url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						CommonUtils.log(">>>" + response);
						ResultData rd = JsonUtils.fromJson(response, ResultData.class);
						if (rd.isSuccess()) {
							// agentType changes only on success, so a failed save keeps the old
							// mode for the next Save. Example: agentType 1, toggle switched off,
							// success sets agentType 0, and a later Save with both flags 0 posts
							// categories directly.
							agentType = agentState;
							if (agentState == 0) {
								// The success dialog then comes from submitAgentCategories, after
								// the categories are stored.
								submitAgentCategories();
								return;
							}
							showAgentSuccessDialog();
						}else {
							CommonUtils.showToast(rd.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error == null) {
							CommonUtils.showToastRes(R.string.data_fail);
						} else if (error.networkResponse == null) {
							CommonUtils.showToastRes(R.string.not_network);
						} else {
							CommonUtils.showToastRes(R.string.data_fail);
							if(error.networkResponse.statusCode==401){
								LoginRedirector.toLogin(context);
							}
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
	
	//item点击
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		CommonUtils.log(">>>>sonChildClick："); 
		// Returning true marks the child click as handled.
		return true;
	}
	//商品代理成功弹框
	private void showAgentSuccessDialog(){
		new ConfirmDialog(context).builder()
		.setMessage("商品代理成功，是否马上设置加价？")
		.setPositiveText("立即前往").setNegativeText("稍后再去")
		.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button opens the price page in a web view through CommonUtils.
				CommonUtils.openWebPage(context, "https://h5.mall.example/VShop/VproductpriceList");
			}
		}).show();
	}
	
	@Override
	protected View createEmptyView() {
		// Layout used when the page has nothing to show.
		return CommonUtils.inflate(R.layout.loadpage_empty);
	}
	//重写接口
	@Override
	public void onCheckChanged() {
		// Rebuilds everything from the current marks after each change. It reads sus without a
		// null check, so it relies on the list having loaded. Example: three groups all marked 1
		// keep allChecked at 1 and the checked icon, and any group at 0 switches it off.
		checkedSus.clear();
		allChecked = 1;
		for (int i = 0; i < sus.size(); i++) {
			if (sus.get(i).getIsAgented()==0) {
				allChecked = 0;
				break;
			}
		}
		if (allChecked==1) {
			allCheckImage.setImageResource(R.drawable.icon_xzsa);
		}else {
			allCheckImage.setImageResource(R.drawable.icon_xzs);
		}
		for (int i = 0; i < sus.size(); i++) {
			if (sus.get(i).getChildren()!=null) {
				for (int j = 0; j < sus.get(i).getChildren().size(); j++) {
					if (sus.get(i).getChildren().get(j).getIsAgented()==1) {
						checkedSus.add(sus.get(i).getChildren().get(j));
					}
				}
			}
		}
	}
}
