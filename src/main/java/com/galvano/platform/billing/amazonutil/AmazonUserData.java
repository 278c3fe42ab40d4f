/*
 * Holds an Amazon user ID and marketplace set at construction; there are no setters, so neither
 * changes afterwards.
 */
package com.galvano.platform.billing.amazonutil;

public class AmazonUserData {
    private String userID;
    private String userMarketPlace;

    public AmazonUserData(String userID, String userMarketPlace){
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
