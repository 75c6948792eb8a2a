/*
 * Holds one refund record with read-only fields. Each state and each type is kept both as a code
 * and as a description string. Amounts are doubles, counts and ids are ints, and the apply time
 * stays a string.
 */
package com.ralmerex.model;

public class Returned {
	private int refundId;
	private String refundSn;
	/**
	 * Code and description come as separate fields; nothing here keeps them in step.
	 */
	private int refundState;
	private String refundStateDesc;
	private int refundType;
	private String refundTypeDesc;
	private int orderId;
	private String orderSn;
	private String realName;
	private int productId;
	private String productName;
	private String productSn;
	private double totalPrice;
	/**
	 * The refund count is stored apart from the refund amount; no value is derived here.
	 */
	private int refundNum;
	private double refundAmount;
	private String applyTime;
	private String mobile;
	private String sendName;

	public int getRefundId() {
		return refundId;
	}

	public String getRefundSn() {
		return refundSn;
	}

	public int getRefundState() {
		return refundState;
	}

	public String getRefundStateDesc() {
		return refundStateDesc;
	}

	public int getRefundType() {
		return refundType;
	}

	public String getRefundTypeDesc() {
		return refundTypeDesc;
	}

	public int getOrderId() {
		return orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public String getRealName() {
		return realName;
	}

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductSn() {
		return productSn;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public int getRefundNum() {
		return refundNum;
	}

	public double getRefundAmount() {
		return refundAmount;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSendName() {
		return sendName;
	}
}
