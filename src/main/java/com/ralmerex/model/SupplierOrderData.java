/*
 * Holds the row list of supplier orders.
 */
package com.ralmerex.model;

import java.util.List;

public class SupplierOrderData {
	private List<SupplierOrder> rows;

	public List<SupplierOrder> getRows() {
		return rows;
	}
}
