/*
 * Holds the row list of a goods order page.
 */
package com.ralmerex.model;

import java.util.List;

public class OrderData {
	private List<GoodsOrder> rows;

	public List<GoodsOrder> getRows() {
		return rows;
	}
}
