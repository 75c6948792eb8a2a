package com.ralmerex.home;

import android.content.Intent;
import android.view.View;

import com.ralmerex.distributor.RefundSendActivity;
import com.ralmerex.util.CommonUtils;
import com.example.online.BaseActivity2;
import com.example.online.R;

/**
 * 申请售后：把所选的订单商品（oitemId）交给售后回寄（填写寄回的物流信息）
 */
public class AfterSalesActivity extends BaseActivity2 {
    private int orderItemId;

    @Override
    protected void initTitle() {
        titleView.setText("申请售后");
    }

    @Override
    protected void initData() {
        orderItemId = getIntent().getIntExtra("oitemId", 0);
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(context, R.layout.aty_after_sales);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        CommonUtils.log("oitemId>>>" + orderItemId);
        view.findViewById(R.id.btnRefundSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RefundSendActivity.class).putExtra("oitemId", orderItemId));
            }
        });
    }
}
