/*
 * Receives an order id with its amount when it is paid.
 */
package com.ralmerex.model;

public interface OnOrderPayListener {
	void orderPay(int orderId, double orderAmount);
}
