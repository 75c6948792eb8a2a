/*
 * Holds a specification name and its selection state.
 */
package com.ralmerex.model;

public class Specification {
	private String specName;
	private boolean select;

	public String getSpecName() {
		return specName;
	}

	public boolean isSelect() {
		return select;
	}
}
