/*
 * Holds an Amazon user ID and marketplace, set in the constructor and only read back through the
 * two getters.
 */
package com.galvano.platform.billing.amazon;

public class AmazonUserData {
	private String userID = null;
	private String userMarketPlace = null;

	public AmazonUserData(String userID, String userMarketPlace){
		this.userID = userID;
		this.userMarketPlace = userMarketPlace;
	}

	public String getUserID(){
		return userID;
	}

	public String getUserMarketPlace(){
		return userMarketPlace;
	}

}
