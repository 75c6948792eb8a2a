/*
 * Holds the row list of shops.
 */
package com.ralmerex.model;

import java.util.List;

public class ShopAgentData {
	private List<Shop> rows;

	public List<Shop> getRows() {
		return rows;
	}
}
