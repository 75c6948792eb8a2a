/*
 * My-payments screen: it sets the title and shows an empty placeholder view as its content.
 */
package com.ralmerex.store;

import android.view.View;

import com.example.online.BaseActivity2;

/**
 * 我的付款：支付页付款成功（payFlag 为 mypay）后把它关闭
 */
public class MyPayActivity extends BaseActivity2 {

	@Override
	protected void initTitle() {
		titleView.setText("我的付款");
	}

	@Override
	protected View createContentView() {
		return new View(context);
	}
}
