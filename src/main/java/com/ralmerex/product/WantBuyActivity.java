/*
 * Want-to-buy screen that shows the category handed back by the category picker: the cateName
 * extra, then " / " and the Category's name when a cate extra is present.
 */
package com.ralmerex.product;

import android.view.View;
import android.widget.TextView;

import com.example.online.BaseActivity2;
import com.example.online.R;
import com.ralmerex.model.Category;
import com.ralmerex.util.CommonUtils;

/** 求购：显示分类选择页交回的分类（cateName 与 cate） */
public class WantBuyActivity extends BaseActivity2 {

	@Override
	protected void initTitle() {
		titleView.setText("求购");
	}

	@Override
	protected View createContentView() {
		View view = CommonUtils.inflate(R.layout.aty_want_buy);
		Category cate = getIntent().getParcelableExtra("cate");
		((TextView) view.findViewById(R.id.tvCateName)).setText(getIntent().getStringExtra("cateName")
				+ (cate == null ? "" : " / " + cate.getCategoryName()));
		return view;
	}
}
