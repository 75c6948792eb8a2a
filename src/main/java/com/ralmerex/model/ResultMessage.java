/*
 * Holds a second response format: type, content and a raw data value.
 */
package com.ralmerex.model;

/**
 * 另一种接口返回：{type, content, data}，type 为 "Success" 表示成功
 */
public class ResultMessage {
	private String type;
	private String content;
	private Object data;

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public Object getData() {
		return data;
	}
}
