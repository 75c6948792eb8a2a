/*
 * Holds one special-fund application as a plain mutable bean: each of its twelve private fields
 * has a getter and a setter that store and return the value with no checks, conversion or copying,
 * so no method depends on another and no call order is needed. String fields stay null and numeric
 * fields stay 0 until a setter is called.
 */
package com.ralmerex.model;

public class SpecialFund {
    private String realName;//	String	否	真实姓名
    private String mobile;//	String	否	手机号
    private String idCardZhenUrl;//	String	是	身份证正面图片地址
    private String idCardFanUrl;//	String	是	身份证反面图片地址
    private String licenceUrl;//	String	是	营业执照地址
    /**
     * Any double is accepted here, including negative, zero or NaN, and nothing in this class
     * compares it with the amounts in moneyList.
     */
    private double applyAmount;//	double	否	申请金额
    /**
     * A new object reads 0 here. This class gives the audit state codes no meaning and never
     * relates them to auditReason.
     */
    private int auditState;//	int	是	审核状态
    /**
     * Kept as an int rather than a boolean, so values other than 0 or 1 are stored unchanged. A
     * freshly built object reads 0, the not-applied case.
     */
    private int  isApplyed;//	int	是	是否提交过专项基金申请(0为未申请，1为已申请)
    private String preFix;//	String	是	手机验证码前缀
    private String auditReason;//	String	否	审核不通过原因
    private String agreement;//	String	是	协议地址
    /**
     * The amounts are kept as one String; this class never splits or parses it, so its format is
     * whatever the setter was given.
     */
    private String moneyList;//	String	是	金额列表


    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdCardZhenUrl() {
        return idCardZhenUrl;
    }

    public void setIdCardZhenUrl(String idCardZhenUrl) {
        this.idCardZhenUrl = idCardZhenUrl;
    }

    public String getIdCardFanUrl() {
        return idCardFanUrl;
    }

    public void setIdCardFanUrl(String idCardFanUrl) {
        this.idCardFanUrl = idCardFanUrl;
    }

    public String getLicenceUrl() {
        return licenceUrl;
    }

    public void setLicenceUrl(String licenceUrl) {
        this.licenceUrl = licenceUrl;
    }

    public double getApplyAmount() {
        return applyAmount;
    }

    public void setApplyAmount(double applyAmount) {
        this.applyAmount = applyAmount;
    }

    public int getAuditState() {
        return auditState;
    }

    public void setAuditState(int auditState) {
        this.auditState = auditState;
    }

    public int getIsApplyed() {
        return isApplyed;
    }

    public void setIsApplyed(int isApplyed) {
        this.isApplyed = isApplyed;
    }

    public String getPreFix() {
        return preFix;
    }

    public void setPreFix(String preFix) {
        this.preFix = preFix;
    }

    public String getAuditReason() {
        return auditReason;
    }

    public void setAuditReason(String auditReason) {
        this.auditReason = auditReason;
    }

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getMoneyList() {
        return moneyList;
    }

    public void setMoneyList(String moneyList) {
        this.moneyList = moneyList;
    }
}
