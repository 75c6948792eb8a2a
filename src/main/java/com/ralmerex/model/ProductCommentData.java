/*
 * Holds the row list of a product review page.
 */
package com.ralmerex.model;

import java.util.List;

public class ProductCommentData {
	private List<ProductComment2> rows;

	public List<ProductComment2> getRows() {
		return rows;
	}
}
