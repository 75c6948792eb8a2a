/*
 * Lists the child categories handed over by the previous screen. On a tap, it opens a target
 * screen with the parent name and the chosen category, then closes both selection screens. The
 * flag extra picks the target: bank editing for one value, want-to-buy for another, and adding a
 * product for any other value. No network request is made; all data comes from the intent.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ActivityStack;
import com.ralmerex.home.BankEditActivity;
import com.ralmerex.model.Category;
import com.ralmerex.product.adapter.RegionAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.example.online.BaseActivity2;
import com.example.online.R;

import java.util.List;

/** 选择子节点 */
public class SelectCateChildrenActivity extends BaseActivity2 {
	private RegionAdapter adapter;
	private List<Category> children;
	private String cateName;// 分类名称 第一个页面传递过来 目的是用于之后的设置
	private int flag;// 决定选择后跳转的页面
	/**
	 * Flag values that select the target screen; they must match the values the caller puts in the
	 * flag extra.
	 */
	private final int TYPE_BANK = -111;
	private final int TYPE_WANT_BUY = -222;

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
		adapter = new RegionAdapter(context, null, false);
		adapter.setOnItemClickListener(new OnItemClickListener<Category>() {

			@Override
			public void onItemClick(BaseViewHolder holder , Category info, int index) {
				// 前往发布商品页面
				Intent intent = new Intent(context, AddProductActivity.class);
				// Any other flag, including the default 0, keeps the add-product screen.
				if (flag == TYPE_BANK) {
					intent = new Intent(context, BankEditActivity.class);
				} else if (flag == TYPE_WANT_BUY) {
					intent = new Intent(context, WantBuyActivity.class);
				}
				// The parent name comes from the previous screen, and the tapped child travels as
				// a Parcelable under "cate".
				intent.putExtra("cateName", cateName);
				Bundle bundle = new Bundle();
				bundle.putParcelable("cate", info);
				intent.putExtras(bundle);
				startActivity(intent);
				// 选择分类后关闭两个选择页面
				ActivityStack.getInstance().finishActivity(SelectCateActivity.class);
				finish();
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
		// Content is shown at once because the list comes from the intent, not the network.
		showContent();
		flag = getIntent().getIntExtra("flag", 0);
		cateName = getIntent().getStringExtra("cateName");
		children = getIntent().getParcelableArrayListExtra("children");
		// Null or empty children leave the list empty, and no empty page is shown.
		if (children != null && children.size() > 0) {
			adapter.insert(children);
		} 
	}
}
