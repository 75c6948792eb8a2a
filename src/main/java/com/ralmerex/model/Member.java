/*
 * Holds just a member id, exposed through one getter.
 */
package com.ralmerex.model;

public class Member {
	private int memberId;

	public int getMemberId() {
		return memberId;
	}
}
