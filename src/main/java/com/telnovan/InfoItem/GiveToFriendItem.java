/*
 * Holds one friend's phone number, member card number, name and gender as strings. It is
 * Serializable so it can travel between pages in a Bundle. There are no checks or defaults, so any
 * field never set stays null.
 */
package com.telnovan.InfoItem;

import java.io.Serializable;

/**
 * Friend a cash coupon can be given to.
 */
public class GiveToFriendItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String friendPhoneNbr;
    private String friendMemberCardNbr;
    private String friendName;
    private String friendGender;

    public String getFriendPhoneNbr() { return friendPhoneNbr; }
    public void setFriendPhoneNbr(String friendPhoneNbr) { this.friendPhoneNbr = friendPhoneNbr; }

    public String getFriendMemberCardNbr() { return friendMemberCardNbr; }
    public void setFriendMemberCardNbr(String friendMemberCardNbr) { this.friendMemberCardNbr = friendMemberCardNbr; }

    public String getFriendName() { return friendName; }
    public void setFriendName(String friendName) { this.friendName = friendName; }

    public String getFriendGender() { return friendGender; }
    public void setFriendGender(String friendGender) { this.friendGender = friendGender; }
}
