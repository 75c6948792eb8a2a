/*
 * Confirms a completed payment by showing the paid amount from the intent's extras. It offers two
 * exits: the detail screen of the paid order, or the main screen after a back-home broadcast.
 */
package com.ralmerex.order;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.util.ActivityStack;
import com.ralmerex.util.CommonUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.MainActivity;
import com.example.online.R;

public class PaySuccessActivity extends BaseFragmentActivity {
    private TextView amountView;
    private int orderId;
    private double orderAmount;

    @Override
    protected void initContentView() {
        setContentView(R.layout.aty_pay_success);
        orderId = getIntent().getIntExtra("orderId", 0);
        orderAmount = getIntent().getDoubleExtra("orderAmount", 0);
    }

    @Override
    protected void initViews() {

        titleView.setText("支付成功");
        backView.setVisibility(View.VISIBLE);

        amountView = (TextView) findViewById(R.id.tvOrderAmount);
        // A missing or zero amount shows the success text instead of a price.
        if (orderAmount > 0) {
            amountView.setText("￥" + CommonUtils.formatPrice(orderAmount));
        } else {
            amountView.setText("支付成功");
        }
    }

    /**
     * Opening the order finishes this screen; going home broadcasts the back-home action and
     * unwinds the activity stack to MainActivity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOrder:
                startActivity(new Intent(context, OrderInfoActivity.class)
                        .putExtra("orderId", orderId));
                finish();
                break;
            case R.id.tvHome:
                sendBroadcast(new Intent("czy.ACTION_BACK_HOME"));
                ActivityStack.getInstance().backTo(MainActivity.class);
                break;
        }
    }

}
