package com.obbedor.atriuummobileinterface.Helpers;

//This fixed integer makes it easier to set the current tab
public class TabEnums {

    //Constants for Tabs
    public static final int CHECK_OUT = 0;
    /**
     * Values must stay distinct, since a tab is chosen by this integer.
     */
    public static final int CHECK_IN = 1;
    public static final int ITEM_REVIEW = 2;
    public static final int LOG_OFF = 3;

}
