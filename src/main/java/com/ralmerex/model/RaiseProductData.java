/*
 * Holds the row list of activity products.
 */
package com.ralmerex.model;

import java.util.List;

public class RaiseProductData {
	private List<ActivityProduct> rows;

	public List<ActivityProduct> getRows() {
		return rows;
	}
}
