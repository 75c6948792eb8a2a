/*
 * Only configures AllOrderFragment's inherited fields in its constructor: state 0 and its own
 * refresh action.
 */
package com.ralmerex.miniprogram.fragment;

/**
 *     @desc   : 小程序我的销售单——待付款（订单状态 0，可关闭订单、修改价格）
 */
public class PaymentWaitOrderFragment extends AllOrderFragment {

    public PaymentWaitOrderFragment() {
        orderState = 0;
        refreshAction = "czy.ACTION_SELL_PAYMENT_WAIT";
    }
}
