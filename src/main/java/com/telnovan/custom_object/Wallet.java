/*
 * Holds one cash coupon as strings read from the server, and writes it into the nested 5538
 * request block. A page fills a copy through the setters, including the recipient card that only
 * setCard and getT5538 touch, and sends getT5538 of that copy.
 */
package com.telnovan.custom_object;

import com.telnovan.ConnectUtils.ConnectData;

import java.io.Serializable;

/**
 * A cash coupon (e-voucher) of the member. Amounts are whole numbers; before a transfer the
 * page appends "00" (two implied decimals) and sends getT5538().
 */
public class Wallet implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String name;
    private String walletStartDate;
    private String date;
    private String balance;
    private String detail;
    private String redeemed_point;
    private String redeemed_money;
    /**
     * Only its getter and setter touch it; getT5538 does not send it.
     */
    private String transferAmt;
    private String topup_qty;
    private String redeem_qty;
    /**
     * Write-only in this class: it has no getter and is read only by getT5538 as tag 553801.
     */
    private String card;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getWalletStartDate() { return walletStartDate; }
    public void setWalletStartDate(String walletStartDate) { this.walletStartDate = walletStartDate; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }

    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }

    public String getRedeemed_point() { return redeemed_point; }
    public void setRedeemed_point(String redeemed_point) { this.redeemed_point = redeemed_point; }

    public String getRedeemed_money() { return redeemed_money; }
    public void setRedeemed_money(String redeemed_money) { this.redeemed_money = redeemed_money; }

    public String getTransferAmt() { return transferAmt; }
    public void setTransferAmt(String transferAmt) { this.transferAmt = transferAmt; }

    public String getTopup_qty() { return topup_qty; }
    public void setTopup_qty(String topup_qty) { this.topup_qty = topup_qty; }

    public String getRedeem_qty() { return redeem_qty; }
    public void setRedeem_qty(String redeem_qty) { this.redeem_qty = redeem_qty; }

    public void setCard(String card) { this.card = card; }

    /** A copy to change for a transfer, so the wallet shown on the pages stays as it is. */
    public Wallet copy() {
        try {
            // Object.clone copies field by field. Every field is a String, which cannot change, so
            // setting a field on the copy leaves the original as it was.
            return (Wallet) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable; this only turns the checked
            // exception into an unchecked one.
            throw new AssertionError(e);
        }
    }

    /**
     * The give-to-friend request block: recipient card, type, start and use-by dates, the
     * redeemed money, the amounts (topup = amount given) and the name.
     */
    public String getT5538() {
        // Tags go in a fixed order, 553801 to 553809 then 553814. Neither detail nor transferAmt
        // is sent, so the amount given must already be in topup_qty.
        return ConnectData.xmlTag("5538", ConnectData.xmlTag("553801", card) + ConnectData.xmlTag("553802", type)
                + ConnectData.xmlTag("553803", walletStartDate) + ConnectData.xmlTag("553804", date)
                + ConnectData.xmlTag("553805", redeemed_money) + ConnectData.xmlTag("553806", topup_qty)
                + ConnectData.xmlTag("553807", redeem_qty) + ConnectData.xmlTag("553808", balance)
                + ConnectData.xmlTag("553809", redeemed_point) + ConnectData.xmlTag("553814", name));
    }
}
