/*
 * Holds three amounts as read-only values; nothing here computes one amount from the others.
 */
package com.ralmerex.model;

public class OrderRemain {
	private double hasAmount;
	private double totalAmount;
	private double remainAmount;

	public double getHasAmount() {
		return hasAmount;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public double getRemainAmount() {
		return remainAmount;
	}
}
