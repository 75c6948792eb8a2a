/*
 * One mini-program sales order: id, order number, state code with its text, item count, total
 * amount and its ItemGoods lines, all read through getters.
 */
package com.ralmerex.model;

import java.util.List;

public class MiniProgramOrder {
	private int orderId;
	private String orderSn;
	/**
	 * The sales tabs filter on this code, using 0 for awaiting payment and 2 for awaiting receipt.
	 */
	private int orderState;
	private String orderStateDesc;
	private int totalNum;
	private double totalAmount;
	private List<ItemGoods> itemList;

	public int getOrderId() {
		return orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public int getOrderState() {
		return orderState;
	}

	public String getOrderStateDesc() {
		return orderStateDesc;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public List<ItemGoods> getItemList() {
		return itemList;
	}
}
