/*
 * Recharge screen: it sets the title and shows an empty placeholder view as its content.
 */
package com.ralmerex.store;

import android.view.View;

import com.example.online.BaseActivity2;

/**
 * 充值：支付页充值成功（payFlag 为 myRecharge）后把它关闭
 */
public class MyRechargeActivity extends BaseActivity2 {

	@Override
	protected void initTitle() {
		titleView.setText("充值");
	}

	@Override
	protected View createContentView() {
		return new View(context);
	}
}
