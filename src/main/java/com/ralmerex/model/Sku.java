/*
 * Describes one SKU option, which may hold nested options. Only selected can be changed here;
 * notEnabled is read-only.
 */
package com.ralmerex.model;

import java.util.List;

public class Sku {
	private String skuName;
	private String skuValue;
	private List<Sku> skuList;
	private boolean selected;
	private boolean notEnabled;

	public String getSkuName() {
		return skuName;
	}

	public String getSkuValue() {
		return skuValue;
	}

	public List<Sku> getSkuList() {
		return skuList;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Lets a selection screen toggle this option in place.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isNotEnabled() {
		return notEnabled;
	}
}
