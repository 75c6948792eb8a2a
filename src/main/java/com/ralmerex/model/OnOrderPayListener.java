package com.ralmerex.model;

public interface OnOrderPayListener {
	void ordePay(int orderId, double orderAmount);
}
