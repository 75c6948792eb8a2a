/*
 * Single-method callback that reports a click by the item's position only.
 */
package com.ralmerex.model;

public interface ItemClickListener {
	void onItemClick(int position);
}
