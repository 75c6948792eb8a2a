/*
 * Receives the id of an order whose receipt is confirmed.
 */
package com.ralmerex.model;

public interface OnOrderReceiptListener {
	void orderReceipt(int orderId);
}
