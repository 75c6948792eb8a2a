/*
 * Holds one atopic entry with its list of Product objects, an end time kept as text, and a
 * remaining time split into day, hour, minute and second counts. Every member is a plain getter or
 * setter, with no checks and no values derived from one another.
 */
package com.ralmerex.model;

import java.util.List;

public class AtopicGold {

	/**
	 * The setter keeps the caller's list reference and the getter returns that same reference, so
	 * a change made through either is seen by both.
	 */
	private List<Product> productList;
	private int atopicId;
	private String atopicName;
	private String endTime;
	private String imgDefault;
	private int restDay;
	private int restHour;
	private int restMinute;
	private int restSecond;
	
	public List<Product> getProductList() {
		return productList;
	}
	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}
	public int getAtopicId() {
		return atopicId;
	}
	public void setAtopicId(int atopicId) {
		this.atopicId = atopicId;
	}
	public String getAtopicName() {
		return atopicName;
	}
	public void setAtopicName(String atopicName) {
		this.atopicName = atopicName;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getImgDefault() {
		return imgDefault;
	}
	public void setImgDefault(String imgDefault) {
		this.imgDefault = imgDefault;
	}
	public int getRestDay() {
		return restDay;
	}
	public void setRestDay(int restDay) {
		this.restDay = restDay;
	}
	public int getRestHour() {
		return restHour;
	}
	public void setRestHour(int restHour) {
		this.restHour = restHour;
	}
	public int getRestMinute() {
		return restMinute;
	}
	public void setRestMinute(int restMinute) {
		this.restMinute = restMinute;
	}
	public int getRestSecond() {
		return restSecond;
	}
	public void setRestSecond(int restSecond) {
		this.restSecond = restSecond;
	}
}
