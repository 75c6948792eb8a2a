/*
 * Holds the row list of refund records.
 */
package com.ralmerex.model;

import java.util.List;

public class RefundData {
	private List<Returned> rows;

	public List<Returned> getRows() {
		return rows;
	}
}
