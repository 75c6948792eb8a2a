/*
 * Holds the row list of a product page.
 */
package com.ralmerex.model;

import java.util.List;

public class ProductData {
	private List<Product> rows;

	public List<Product> getRows() {
		return rows;
	}
}
