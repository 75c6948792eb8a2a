/*
 * Only sets the inherited state filter and refresh action, in the constructor, before any
 * lifecycle method runs.
 */
package com.ralmerex.miniprogram.fragment;

/**
 *     @desc   : 小程序我的销售单——待收货（订单状态 2）；订单发货后进入本列表，所以随发货广播刷新
 */
public class CompletedOrderFragment extends AllOrderFragment {

    public CompletedOrderFragment() {
        orderState = 2;
        refreshAction = "czy.ACTION_SELL_DELIVER_WAIT";
    }
}
