/*
 * Holds the row list of subscriptions.
 */
package com.ralmerex.model;

import java.util.List;

public class SubscribeData {
	private List<Subscribe> rows;

	public List<Subscribe> getRows() {
		return rows;
	}
}
