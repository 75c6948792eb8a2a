/*
 * Describes one line of an order, with product, price, quantity and refund fields, and lets it be
 * written to and rebuilt from an Android Parcel. writeToParcel writes twelve fields in a fixed
 * order, the protected Parcel constructor reads them back in that same order, and CREATOR calls
 * that constructor for the platform. The image list, adapter, reviewMark, evaluateContent and
 * profitAmount stay in memory only.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralmerex.home.adapter.ImageGridAdapter;

import java.util.List;

public class ItemGoods implements Parcelable{
	/**
	 * Because field initializers run before a constructor body, an instance rebuilt from a parcel
	 * also gets reviewMark 2, whatever value was set before it was written.
	 */
	private int reviewMark = 2;//默认是2
	private List<ProductImage> imagelist;
	private int orderId;
	private int oitemId;
	private String imgDefault;
	private double cprice;
	private int nums;
	private int productId;
	private String productName;
	private String productSn;
	private int canReturn;
	private double refundMoney;
	private String refundStateName;
	private String refundStateDesc;
	private String evaluateContent;
	private double profitAmount;
	
	/**
	 * adapter is an ImageGridAdapter reference kept with the item; like imagelist it is not
	 * written to the parcel, so a rebuilt item has null for both.
	 */
	private ImageGridAdapter adapter;
	
	public List<ProductImage> getImagelist() {
		return imagelist;
	}
	public void setImagelist(List<ProductImage> imagelist) {
		this.imagelist = imagelist;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public int getOitemId() {
		return oitemId;
	}
	public void setOitemId(int oitemId) {
		this.oitemId = oitemId;
	}
	public String getImgDefault() {
		return imgDefault;
	}
	public void setImgDefault(String imgDefault) {
		this.imgDefault = imgDefault;
	}
	public double getCprice() {
		return cprice;
	}
	public void setCprice(double cprice) {
		this.cprice = cprice;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public double getRefundMoney() {
		return refundMoney;
	}
	public void setRefundMoney(double refundMoney) {
		this.refundMoney = refundMoney;
	}
	public String getRefundStateName() {
		return refundStateName;
	}
	public void setRefundStateName(String refundStateName) {
		this.refundStateName = refundStateName;
	}
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductSn() {
		return productSn;
	}
	public void setProductSn(String productSn) {
		this.productSn = productSn;
	}
	public int getCanReturn() {
		return canReturn;
	}
	public void setCanReturn(int canReturn) {
		this.canReturn = canReturn;
	}
	public String getRefundStateDesc() {
		return refundStateDesc;
	}
	public static Creator<ItemGoods> getCREATOR() {
		return CREATOR;
	}
	public void setRefundStateDesc(String refundStateDesc) {
		this.refundStateDesc = refundStateDesc;
	}
	public ImageGridAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(ImageGridAdapter adapter) {
		this.adapter = adapter;
	}
	public String getEvaluateContent() {
		return evaluateContent;
	}
	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}
	
	public double getProfitAmount() {
		return profitAmount;
	}
	public void setProfitAmount(double profitAmount) {
		this.profitAmount = profitAmount;
	}
	
	public int getReviewMark() {
		return reviewMark;
	}
	public void setReviewMark(int reviewMark) {
		this.reviewMark = reviewMark;
	}
	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only ints, doubles and strings, with no file
		// descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in ItemGoods(Parcel) exactly; a Parcel
		// carries no field names, so adding or moving a field on only one side shifts every later
		// value, e.g. a new int written after orderId would be read back as oitemId.
		dest.writeInt(orderId);
		dest.writeInt(oitemId);
		dest.writeString(imgDefault);
		dest.writeDouble(cprice);
		dest.writeInt(nums);
		dest.writeInt(productId);
		dest.writeString(productName);
		dest.writeString(productSn);
		dest.writeInt(canReturn);
		dest.writeDouble(refundMoney);
		dest.writeString(refundStateName);
		dest.writeString(refundStateDesc);
	}
	protected ItemGoods(Parcel in){
		this.orderId = in.readInt();
		this.oitemId = in.readInt();
		this.imgDefault = in.readString();
		this.cprice = in.readDouble();
		this.nums = in.readInt();
		this.productId = in.readInt();
		this.productName = in.readString();
		this.productSn = in.readString();
		this.canReturn = in.readInt();
		this.refundMoney = in.readDouble();
		this.refundStateName = in.readString();
		this.refundStateDesc = in.readString();
	}
	/**
	 * CREATOR is the static field the Android Parcelable contract looks up to rebuild items;
	 * newArray only allocates an array of nulls of the requested size.
	 */
	public static final Creator<ItemGoods> CREATOR = new Creator<ItemGoods>() {  
        public ItemGoods createFromParcel(Parcel parcel) {  
            return new ItemGoods(parcel);  
        }  
  
        public ItemGoods[] newArray(int size) {  
            return new ItemGoods[size];  
        }  
    }; 
}
