/*
 * Collects, as Strings, a success value and message, member and company details, identity-document
 * fields, session tokens, level and fee data, and several flag-like fields. Every field, ids and
 * flags included, is a String, and every method only stores or returns one field without parsing
 * or checks. Callers that compare numbers or test flags must convert or compare the text
 * themselves.
 */
package com.ralmerex.model;

public class LoginInfo {
	private String message;
	/**
	 * success is text, not a boolean, so a check must compare strings; before any set it is null,
	 * which equals no literal.
	 */
	private String success;
	private String mbmState;
	/**
	 * memberId, companyRegionid, parentId, lev_id and staffid are ids held as strings; comparing
	 * them numerically needs a parse, and Integer.parseInt throws on null or non-digit text.
	 */
	private String memberId;
	private String mRole;
	private String companyName;
	/**
	 * idcardNo and the URL fields idcardZhenurl, idcardFanurl and licenceUrl are stored verbatim;
	 * whether a URL is whole or needs urlPreFix is not decided here.
	 */
	private String idcardNo;
	private String idcardZhenurl;
	private String idcardFanurl;
	private String licenceUrl;
	/**
	 * refuseReason is an independent string; nothing here clears it when mbmState changes, so an
	 * earlier value stays until set again.
	 */
	private String refuseReason;
	private String companyRegionid;
	private String companyAddress;
	private String companyRegionsDesc;
	/**
	 * urlPreFix is only stored; no getter here joins it to the other URL fields.
	 */
	private String urlPreFix;
	private String shopName;
	private String mobile;//手机号
	/**
	 * access_token, refresh_token and token_type are three separate strings; setting a new access
	 * token leaves the other two as they were.
	 */
	private String access_token;
	private String refresh_token;
	private String token_type;
	private String realName;
	private String vshopName;
	/**
	 * lev_id and lev_name are set separately from level and clayer, so this class keeps none of
	 * them consistent with the others.
	 */
	private String lev_id;
	private String lev_name;
	private String clayer;
	private String level;//等级 
	/**
	 * feerate is kept as text; any arithmetic needs a parse first, e.g. Double.parseDouble on
	 * "0.05" gives 0.05, while a null value throws.
	 */
	private String feerate;
	private String parentId;//父级商家id
	private String memberName;//商家名字
	/**
	 * allow_park, allow_store, is_mustcode, is_sm, ispartner and isClient are flag-style strings;
	 * this class gives them no allowed values, so the meaning of each value rests with the code
	 * that sets and reads them.
	 */
	private String allow_park;
	private String allow_store;
	
	private String is_mustcode;
	private String is_sm;
	private String ispartner;
	private String staffid;
	
	private String isClient;
	
	
	
	
	
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getToken_type() {
		return token_type;
	}
	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}
	public String getRefresh_token() {
		return refresh_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	
	
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getVshopName() {
		return vshopName;
	}
	public void setVshopName(String vshopName) {
		this.vshopName = vshopName;
	}
	public String getLev_id() {
		return lev_id;
	}
	public void setLev_id(String lev_id) {
		this.lev_id = lev_id;
	}
	public String getLev_name() {
		return lev_name;
	}
	public void setLev_name(String lev_name) {
		this.lev_name = lev_name;
	}
	public String getClayer() {
		return clayer;
	}
	public void setClayer(String clayer) {
		this.clayer = clayer;
	}
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getFeerate() {
		return feerate;
	}
	public void setFeerate(String feerate) {
		this.feerate = feerate;
	}
	public String getAllow_park() {
		return allow_park;
	}
	public void setAllow_park(String allow_park) {
		this.allow_park = allow_park;
	}
	public String getAllow_store() {
		return allow_store;
	}
	public void setAllow_store(String allow_store) {
		this.allow_store = allow_store;
	}
	public String getIs_mustcode() {
		return is_mustcode;
	}
	public void setIs_mustcode(String is_mustcode) {
		this.is_mustcode = is_mustcode;
	}
	public String getIs_sm() {
		return is_sm;
	}
	public void setIs_sm(String is_sm) {
		this.is_sm = is_sm;
	}
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMbmState() {
		return mbmState;
	}
	public void setMbmState(String mbmState) {
		this.mbmState = mbmState;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	
	public String getmRole() {
		return mRole;
	}
	public void setmRole(String mRole) {
		this.mRole = mRole;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getIdcardNo() {
		return idcardNo;
	}
	public void setIdcardNo(String idcardNo) {
		this.idcardNo = idcardNo;
	}
	public String getIdcardZhenurl() {
		return idcardZhenurl;
	}
	public void setIdcardZhenurl(String idcardZhenurl) {
		this.idcardZhenurl = idcardZhenurl;
	}
	public String getIdcardFanurl() {
		return idcardFanurl;
	}
	public void setIdcardFanurl(String idcardFanurl) {
		this.idcardFanurl = idcardFanurl;
	}
	public String getLicenceUrl() {
		return licenceUrl;
	}
	public void setLicenceUrl(String licenceUrl) {
		this.licenceUrl = licenceUrl;
	}
	public String getRefuseReason() {
		return refuseReason;
	}
	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}
	
	public String getCompanyRegionid() {
		return companyRegionid;
	}
	public void setCompanyRegionid(String companyRegionid) {
		this.companyRegionid = companyRegionid;
	}
	public String getCompanyAddress() {
		return companyAddress;
	}
	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}
	public String getCompanyRegionsDesc() {
		return companyRegionsDesc;
	}
	public void setCompanyRegionsDesc(String companyRegionsDesc) {
		this.companyRegionsDesc = companyRegionsDesc;
	}
	
	public String getUrlPreFix() {
		return urlPreFix;
	}
	public void setUrlPreFix(String urlPreFix) {
		this.urlPreFix = urlPreFix;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getIspartner() {
		return ispartner;
	}
	public void setIspartner(String ispartner) {
		this.ispartner = ispartner;
	}
	public String getStaffid() {
		return staffid;
	}
	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}
	public String getIsClient() {
		return isClient;
	}
	public void setIsClient(String isClient) {
		this.isClient = isClient;
	}
}
