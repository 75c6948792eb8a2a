/*
 * Wrapper whose only content is the rows list of AtopicGold items.
 */
package com.ralmerex.model;

import java.util.List;

public class GoldData {
	private List<AtopicGold> rows;

	public List<AtopicGold> getRows() {
		return rows;
	}
}
