/*
 * Carries one supplier-side order record: order identifiers, state codes paired with ready-made
 * description strings, the ordered items as a list of ItemGoods, totals, and the remaining time
 * before the order lapses, split into day, hour, minute and second fields. Each field has a plain
 * getter and setter with no validation, so the code and description pairs (orderState with
 * orderStateDesc, verifyState with verifyStateDesc) only agree if both are set together. No call
 * order is required.
 */
package com.ralmerex.model;

import java.util.List;

public class SupplierOrder {
    private int orderId;// int 是 主键id
    private String orderSn;//	String	是 订单编号
    /**
     * Stored as a raw int, so codes outside the listed 50, 70, 80 and 90 are accepted without
     * complaint, and orderStateDesc is not updated to match.
     */
    private int orderState;// 	   int	  订单状态50待付款/70待使用/80已取消/90支付中
    private String orderStateDesc;//	String	是 订单状态描述待付款/待使用/已取消/支付中
    /**
     * Null until set and held by reference, not copied. totalNum and productAmount are separate
     * fields and are never computed from this list.
     */
    private List<ItemGoods> itemList;
    private int totalNum;// int   是  共计数量
    private String memberRealName;//	String	是 下单人
    /**
     * Kept as text, so no date parsing or time-zone handling happens in this class.
     */
    private String createTime;//	String	是  下单时间
    private double productAmount;//	double	是  产品金额
    /**
     * A new object reads 0, the not-verified value, even when isSupportVerify is 0. Nothing here
     * links the two fields or sets -1 automatically.
     */
    private int verifyState;//  int    是  核销状态-1未开通核销0未核销1，核销成功
    private String verifyStateDesc;// String	是  核销状态描述
    private int isSupportVerify;//    int   是   是否开通核销 0未开通 1已开通
    /**
     * The four rest fields are set independently as parts of one remaining duration. For example,
     * 1 day, 2 hours and 30 minutes is restDay=1, restHour=2, restMinute=30, restSecond=0. Nothing
     * normalises a value such as 90 minutes into hours or checks for negatives.
     */
    private int restDay;//  int   是  剩余失效天数
    private int restHour;//  int   是  剩余失效小时数
    private int restMinute;//  int   是  剩余失效分钟数
    private int restSecond;//  int   是  剩余失效秒数
    private String activeTypeDesc;// String  是 活动类型描述（团购/限时折扣）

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

    public String getOrderStateDesc() {
        return orderStateDesc;
    }

    public void setOrderStateDesc(String orderStateDesc) {
        this.orderStateDesc = orderStateDesc;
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

    public String getMemberRealName() {
        return memberRealName;
    }

    public void setMemberRealName(String memberRealName) {
        this.memberRealName = memberRealName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public double getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(double productAmount) {
        this.productAmount = productAmount;
    }

    public int getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(int verifyState) {
        this.verifyState = verifyState;
    }

    public String getVerifyStateDesc() {
        return verifyStateDesc;
    }

    public void setVerifyStateDesc(String verifyStateDesc) {
        this.verifyStateDesc = verifyStateDesc;
    }

    public int getIsSupportVerify() {
        return isSupportVerify;
    }

    public void setIsSupportVerify(int isSupportVerify) {
        this.isSupportVerify = isSupportVerify;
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

    public String getActiveTypeDesc() {
        return activeTypeDesc;
    }

    public void setActiveTypeDesc(String activeTypeDesc) {
        this.activeTypeDesc = activeTypeDesc;
    }
}
