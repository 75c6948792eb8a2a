/*
 * Holds one delivery company id and name.
 */
package com.ralmerex.model;

public class Ship {
	private int delycorp_id;
	private String delycorp_name;

	public int getDelycorp_id() {
		return delycorp_id;
	}

	public String getDelycorp_name() {
		return delycorp_name;
	}
}
