/*
 * Holds three credential strings, read-only; nothing in the class fills or checks them.
 */
package com.ralmerex.model;

public class OssConfig {
	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}
}
