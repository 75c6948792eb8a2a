package com.ralmerex.model;

/**
 * 申请退款的监听（BuyOrderAdapter 只声明了这个字段）
 */
public interface OnApplyRefund {
}
