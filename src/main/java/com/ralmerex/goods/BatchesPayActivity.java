package com.ralmerex.goods;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.example.online.BaseActivity2;

/**
 * 分批支付：支付页在剩余金额超过 5000 时打开，传入 orderId；显示该订单号
 */
public class BatchesPayActivity extends BaseActivity2 {

	@Override
	protected void initTitle() {
		titleView.setText("分批支付");
	}

	@Override
	protected View createContentView() {
		TextView orderText = new TextView(context);
		orderText.setGravity(Gravity.CENTER);
		orderText.setText("订单 " + getIntent().getIntExtra("orderId", 0));
		return orderText;
	}
}
