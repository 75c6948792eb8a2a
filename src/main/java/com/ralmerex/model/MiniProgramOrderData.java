/*
 * Holds the row list of a mini-program order page.
 */
package com.ralmerex.model;

import java.util.List;

public class MiniProgramOrderData {
	private List<MiniProgramOrder> rows;

	public List<MiniProgramOrder> getRows() {
		return rows;
	}
}
