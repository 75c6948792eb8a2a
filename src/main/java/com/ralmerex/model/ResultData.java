package com.ralmerex.model;

/**
 * 接口返回的外层：{success, message, data}。data 是 Gson 的原始值（数字为 Double、对象为 Map、数组为 List、或字符串）
 */
public class ResultData {
	private boolean success;
	private String message;
	private Object data;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
