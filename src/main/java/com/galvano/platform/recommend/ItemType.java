/*
 * Maps the three recommendation groups to an integer code and a server-side name, with lookups in
 * both directions that fall back to a default value instead of failing.
 */
package com.galvano.platform.recommend;

public enum  ItemType {
    ALGORITHM(0, "RECOMMEND"),
    STATISTIC(1, "STATISTIC"),
    ITEM(2, "SIMILAR_ITEM"),
    ;

    private int mValue = 0;
    private String mServerName = "";

    ItemType(int value, String serverName){
        this.mValue = value;
        this.mServerName = serverName;
    }

    public int getValue(){
        return mValue;
    }

    public String getServerName() {
        return mServerName;
    }

    /**
     * Any name other than RECOMMEND or STATISTIC maps to ITEM, including unknown names; a null
     * name throws NullPointerException.
     */
    public static ItemType valueOfServerName(final String name) {
        if(name.equals(ALGORITHM.getServerName())) return ALGORITHM;
        else if(name.equals(STATISTIC.getServerName())) return STATISTIC;
        else return ITEM;
    }
    
    /**
     * Unknown codes fall back to ALGORITHM.
     */
    public static ItemType valueOf(final int value) {
        switch (value){
            case 0:
                return ALGORITHM;
            case 1:
                return STATISTIC;
            case 2:
                return ITEM;
            default:
                return ALGORITHM;
        }
    }
}
