/*
 * Holds one restaurant's list data together with the booking or waiting request the user fills in,
 * so one object carries both from the list to the request. eatTimes and menuImages are created
 * empty with the item and have no setters. Callers fill them through the returned lists, which are
 * the item's own lists and not copies. Every other field starts null.
 */
package com.telnovan.InfoItem;

import java.util.ArrayList;

/**
 * Restaurant row (waiting info and web booking/waiting flags "Y"; empty values are "") and the
 * booking or waiting request made for it (values sent by RestaurantBookingAndWaitingAsync); eat
 * times ("HH:mm") and menu image URLs come with the list.
 */
public class RestaurantItem {

    private String id;
    private String brandID;
    private String name;
    private String address;
    private String brandLogo;
    /**
     * Waiting minutes and count stay strings as received, so any arithmetic must parse them first,
     * and Integer.parseInt throws on "".
     */
    private String estimatedWaitingMinutes;
    private String waitingCount;
    /**
     * Flags stay text and nothing here turns them into booleans, so readers compare them with "Y"
     * and must allow for null.
     */
    private String webBookingEnabled;
    private String webWaitingEnabled;
    /**
     * eatDate is a single value, eatTimeList is a separate string, and eatTimes holds the choices.
     * Setting one of them does not update the others.
     */
    private String eatDate;
    private String eatTimeList;
    /**
     * Quantities and customer details are kept as text and sent as given, so a caller must turn
     * any number it collected into a string before setting it.
     */
    private String adultQty;
    private String childQty;
    private String customerName;
    private String customerGender;
    private String customerPhoneNumber;
    private String customerComments;
    private String diningPurpose;
    /**
     * Created at construction, so getEatTimes and getMenuImages never return null. Adding to a
     * returned list changes this item.
     */
    private ArrayList<String> eatTimes = new ArrayList<String>();
    private ArrayList<String> menuImages = new ArrayList<String>();

    public String getID() { return id; }
    public void setID(String id) { this.id = id; }

    public String getBrandID() { return brandID; }
    public void setBrandID(String brandID) { this.brandID = brandID; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getBrandLogo() { return brandLogo; }
    public void setBrandLogo(String brandLogo) { this.brandLogo = brandLogo; }

    public String getEstimatedWaitingMinutes() { return estimatedWaitingMinutes; }
    public void setEstimatedWaitingMinutes(String minutes) { this.estimatedWaitingMinutes = minutes; }

    public String getWaitingCount() { return waitingCount; }
    public void setWaitingCount(String waitingCount) { this.waitingCount = waitingCount; }

    public String getWebBookingEnabled() { return webBookingEnabled; }
    public void setWebBookingEnabled(String webBookingEnabled) { this.webBookingEnabled = webBookingEnabled; }

    public String getWebWaitingEnabled() { return webWaitingEnabled; }
    public void setWebWaitingEnabled(String webWaitingEnabled) { this.webWaitingEnabled = webWaitingEnabled; }

    public String getEatDate() { return eatDate; }
    public void setEatDate(String eatDate) { this.eatDate = eatDate; }

    public String getEatTimeList() { return eatTimeList; }
    public void setEatTimeList(String eatTimeList) { this.eatTimeList = eatTimeList; }

    public String getAdultQty() { return adultQty; }
    public void setAdultQty(String adultQty) { this.adultQty = adultQty; }

    public String getChildQty() { return childQty; }
    public void setChildQty(String childQty) { this.childQty = childQty; }

    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }

    public String getCustomerGender() { return customerGender; }
    public void setCustomerGender(String customerGender) { this.customerGender = customerGender; }

    public String getCustomerPhoneNumber() { return customerPhoneNumber; }
    public void setCustomerPhoneNumber(String customerPhoneNumber) { this.customerPhoneNumber = customerPhoneNumber; }

    public String getCustomerComments() { return customerComments; }
    public void setCustomerComments(String customerComments) { this.customerComments = customerComments; }

    public String getDiningPurpose() { return diningPurpose; }
    public void setDiningPurpose(String diningPurpose) { this.diningPurpose = diningPurpose; }

    public ArrayList<String> getEatTimes() { return eatTimes; }

    public ArrayList<String> getMenuImages() { return menuImages; }
}
