/*
 * Receives the id of an order to cancel.
 */
package com.ralmerex.model;

public interface OnOrderCancelListener {
	void orderCancel(int orderId);
}
