/*
 * Holds one user ID and marketplace pair, fixed at construction since no setters exist.
 */
package com.galvano.platform.billing.pg.amazon;

/**
 * 각 국가 및 유저 정보를 저장
 *
 */
public class AmazonUserData {
	private String userID = null;
	private String userMarketPlace = null;
	
	/**
	 * Either argument may be null; both are stored as given without any check.
	 */
	public AmazonUserData(final String userID, final String userMarketPlace) {
		this.userID = userID;
		this.userMarketPlace = userMarketPlace;
	}
	public String getUserID() {
		return userID;
	}
	public String getUserMarketPlace() {
		return userMarketPlace;
	}
}
