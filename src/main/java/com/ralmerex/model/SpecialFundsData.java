/*
 * Holds one page of special fund rows plus the overall total count.
 */
package com.ralmerex.model;

import java.util.List;

public class SpecialFundsData {
	private List<SpecialFundsOrder> rows;
	private int total;

	public List<SpecialFundsOrder> getRows() {
		return rows;
	}

	public int getTotal() {
		return total;
	}
}
