/*
 * Holds one special fund line item, kept read-only.
 */
package com.ralmerex.model;

/**
 * 专项金明细的一行：说明、金额（收入为正，支出为负）、时间
 */
public class SpecialFundsOrder {
	private String remark;
	private double amount;
	private String addTime;

	public String getRemark() {
		return remark;
	}

	public double getAmount() {
		return amount;
	}

	public String getAddTime() {
		return addTime;
	}
}
