/*
 * Holds the data of one goods order: ids, shipping details, amounts and discounts, int flags, text
 * forms of times and states, a remaining time split into four counts, and nested lists of OrderLog
 * and ItemGoods entries. Every method is a getter or setter that stores or returns one field as
 * given, so no value is checked, converted or derived from another. Whatever code fills an
 * instance has to keep related fields consistent itself.
 */
package com.ralmerex.model;

import java.util.List;

public class GoodsOrder {

	/**
	 * orderId is the numeric key and orderSn a separate string; the two are set independently and
	 * nothing here links them.
	 */
	private	int orderId;
	/**
	 * canReturn and canComment, like canDelvery, canEditShipAddress and canSetPayed further down,
	 * are ints rather than booleans; this class accepts any int, so the meaning of each value
	 * rests with the code that sets and reads them.
	 */
	private	int canReturn;
	private	int canComment;
	/**
	 * createTime is kept as a raw string next to createTimeDesc; each is set on its own, so one
	 * can change without the other.
	 */
	private String createTime ;
	private String shipMobile;
	private String orderRemark;
	private String shipName;
	private String shipAddress;
	/**
	 * orderState is an int code and orderStateDesc a separate string; setting the code does not
	 * update the description, so both must be set together.
	 */
	private int orderState;
	private String orderSn;
	/**
	 * orderAmount, totalAmount, productAmount, shippingCost and totalPrice are independent
	 * doubles: no setter recomputes one from the others, so an order whose product amount changes
	 * keeps its old totals until each is set again.
	 */
	private double orderAmount;
	private double totalAmount;
	/**
	 * totalNum is stored as given and is not counted from itemList, so it can differ from the
	 * number of items or from the sum of their nums.
	 */
	private int totalNum;
	/**
	 * restDay through restSecond are four separate ints; nothing here derives them from a time
	 * value or carries overflow between them, so 90 seconds stays 90 unless the caller splits it
	 * into 1 minute and 30 seconds before setting.
	 */
	private int restDay;
	private int restHour;
	private int restMinute;
	private int restSecond;
	private String orderStateDesc;
	private String shopName;
	private String createTimeDesc;
	private String paymentTypeDesc;
	private double productAmount;
	private double  shippingCost;
	/**
	 * shippingCostDesc is a text form kept beside the numeric shippingCost; neither is produced
	 * from the other in this class.
	 */
	private String shippingCostDesc;
	private String payEndDateDesc;
	private double depositAmount;
	private String depositTimeDesc;
	private String payModeName;
	private String payedTimeDesc;
	/**
	 * The three discount amounts are kept apart and are not subtracted from any total here, so a
	 * discount of 5.0 on an order leaves orderAmount at whatever value was set.
	 */
	private double couponDiscount;
	private double buycpnDiscount;
	private double redpackDiscount;
	/**
	 * regionFull text and regionId int are set separately, as are shipAddress and shipAddressId,
	 * so nothing here keeps each pair in step.
	 */
	private String regionFull;
	private int regionId;
	private String shippingTypeDesc;
	private int canDelvery;
	private int canEditShipAddress;
	private int shipAddressId;
	private String finishTimeDesc;
	private String shippingTimeDesc;
	private String shippingSn;
	private int canSetPayed;
	private String verifyStateDesc;
	private String takeTypeDesc;
	private double totalPrice;
	
	/**
	 * orderlogs and itemList keep the list references passed to their setters and the getters
	 * return those same lists, so adding an entry through a getter changes the order itself;
	 * either is null until set.
	 */
	private List<OrderLog> orderlogs;
	private String expressName;
	private String expressSn;
	private List<ItemGoods> itemList;
	
	
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getOrderSn() {
		return orderSn;
	}
	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}
	public int getOrderState() {
		return orderState;
	}
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
	public int getCanReturn() {
		return canReturn;
	}
	public void setCanReturn(int canReturn) {
		this.canReturn = canReturn;
	}
	public List<ItemGoods> getItemList() {
		return itemList;
	}
	public void setItemList(List<ItemGoods> itemList) {
		this.itemList = itemList;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public String getShipMobile() {
		return shipMobile;
	}
	public void setShipMobile(String shipMobile) {
		this.shipMobile = shipMobile;
	}
	public String getOrderRemark() {
		return orderRemark;
	}
	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}
	public String getShipName() {
		return shipName;
	}
	public void setShipName(String shipName) {
		this.shipName = shipName;
	}
	public String getShipAddress() {
		return shipAddress;
	}
	public void setShipAddress(String shipAddress) {
		this.shipAddress = shipAddress;
	}
	public double getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public double getShippingCost() {
		return shippingCost;
	}
	public void setShippingCost(double shippingCost) {
		this.shippingCost = shippingCost;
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
	public String getOrderStateDesc() {
		return orderStateDesc;
	}
	public void setOrderStateDesc(String orderStateDesc) {
		this.orderStateDesc = orderStateDesc;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getCreateTimeDesc() {
		return createTimeDesc;
	}
	public void setCreateTimeDesc(String createTimeDesc) {
		this.createTimeDesc = createTimeDesc;
	}
	public String getPaymentTypeDesc() {
		return paymentTypeDesc;
	}
	public void setPaymentTypeDesc(String paymentTypeDesc) {
		this.paymentTypeDesc = paymentTypeDesc;
	}
	public double getProductAmount() {
		return productAmount;
	}
	public void setProductAmount(double productAmount) {
		this.productAmount = productAmount;
	}
	public String getShippingCostDesc() {
		return shippingCostDesc;
	}
	public void setShippingCostDesc(String shippingCostDesc) {
		this.shippingCostDesc = shippingCostDesc;
	}
	public String getPayEndDateDesc() {
		return payEndDateDesc;
	}
	public void setPayEndDateDesc(String payEndDateDesc) {
		this.payEndDateDesc = payEndDateDesc;
	}
	public double getDepositAmount() {
		return depositAmount;
	}
	public void setDepositAmount(double depositAmount) {
		this.depositAmount = depositAmount;
	}
	public String getDepositTimeDesc() {
		return depositTimeDesc;
	}
	public void setDepositTimeDesc(String depositTimeDesc) {
		this.depositTimeDesc = depositTimeDesc;
	}
	public String getPayModeName() {
		return payModeName;
	}
	public void setPayModeName(String payModeName) {
		this.payModeName = payModeName;
	}
	public String getPayedTimeDesc() {
		return payedTimeDesc;
	}
	public void setPayedTimeDesc(String payedTimeDesc) {
		this.payedTimeDesc = payedTimeDesc;
	}
	public int getCanComment() {
		return canComment;
	}
	public void setCanComment(int canComment) {
		this.canComment = canComment;
	}
	public double getCouponDiscount() {
		return couponDiscount;
	}
	public void setCouponDiscount(double couponDiscount) {
		this.couponDiscount = couponDiscount;
	}
	public double getRedpackDiscount() {
		return redpackDiscount;
	}
	public void setRedpackDiscount(double redpackDiscount) {
		this.redpackDiscount = redpackDiscount;
	}
	public double getBuycpnDiscount() {
		return buycpnDiscount;
	}
	public void setBuycpnDiscount(double buycpnDiscount) {
		this.buycpnDiscount = buycpnDiscount;
	}
	public String getRegionFull() {
		return regionFull;
	}
	public void setRegionFull(String regionFull) {
		this.regionFull = regionFull;
	}
	public String getShippingTypeDesc() {
		return shippingTypeDesc;
	}
	public void setShippingTypeDesc(String shippingTypeDesc) {
		this.shippingTypeDesc = shippingTypeDesc;
	}
	public int getCanDelvery() {
		return canDelvery;
	}
	public void setCanDelvery(int canDelvery) {
		this.canDelvery = canDelvery;
	}
	public int getCanEditShipAddress() {
		return canEditShipAddress;
	}
	public void setCanEditShipAddress(int canEditShipAddress) {
		this.canEditShipAddress = canEditShipAddress;
	}
	public int getShipAddressId() {
		return shipAddressId;
	}
	public void setShipAddressId(int shipAddressId) {
		this.shipAddressId = shipAddressId;
	}
	public List<OrderLog> getOrderlogs() {
		return orderlogs;
	}
	public void setOrderlogs(List<OrderLog> orderlogs) {
		this.orderlogs = orderlogs;
	}
	public String getExpressName() {
		return expressName;
	}
	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}
	public String getShippingTimeDesc() {
		return shippingTimeDesc;
	}
	public void setShippingTimeDesc(String shippingTimeDesc) {
		this.shippingTimeDesc = shippingTimeDesc;
	}
	public String getFinishTimeDesc() {
		return finishTimeDesc;
	}
	public void setFinishTimeDesc(String finishTimeDesc) {
		this.finishTimeDesc = finishTimeDesc;
	}
	public String getShippingSn() {
		return shippingSn;
	}
	public void setShippingSn(String shippingSn) {
		this.shippingSn = shippingSn;
	}
	public int getCanSetPayed() {
		return canSetPayed;
	}
	public void setCanSetPayed(int canSetPayed) {
		this.canSetPayed = canSetPayed;
	}
	public String getVerifyStateDesc() {
		return verifyStateDesc;
	}
	public void setVerifyStateDesc(String verifyStateDesc) {
		this.verifyStateDesc = verifyStateDesc;
	}
	public String getTakeTypeDesc() {
		return takeTypeDesc;
	}
	public void setTakeTypeDesc(String takeTypeDesc) {
		this.takeTypeDesc = takeTypeDesc;
	}
	public double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
	public int getRegionId() {
		return regionId;
	}
	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}
}
