/*
 * Holds one order log entry as four strings: content, operator name, operator type description and
 * creation time text. Each accessor stores or returns its field as given, and GoodsOrder keeps
 * these entries in its orderlogs list.
 */
package com.ralmerex.model;

public class OrderLog {
	private String logContent;
    private String operatorName;
    private String operatorTypeDesc;
    private String createTimeDesc;
	public String getCreateTimeDesc() {
		return createTimeDesc;
	}
	public void setCreateTimeDesc(String createTimeDesc) {
		this.createTimeDesc = createTimeDesc;
	}
	public String getOperatorTypeDesc() {
		return operatorTypeDesc;
	}
	public void setOperatorTypeDesc(String operatorTypeDesc) {
		this.operatorTypeDesc = operatorTypeDesc;
	}
	public String getOperatorName() {
		return operatorName;
	}
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	public String getLogContent() {
		return logContent;
	}
	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}
	
}
