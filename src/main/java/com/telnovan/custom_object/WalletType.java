/*
 * Groups the wallets of one type and derives the values a group row shows from those wallets.
 */
package com.telnovan.custom_object;

import java.util.ArrayList;

/**
 * The cash coupons of one type: its id is the type (numeric), its name the coupons' name, its
 * date the earliest use-by date, and its total the sum of their balances in hundredths.
 */
public class WalletType implements WalletTypeParent {

    private final String type;
    private final ArrayList<Wallet> walletList = new ArrayList<>();

    /** Takes from allWallets those of the given type, in their order. */
    public WalletType(String type, ArrayList<Wallet> allWallets) {
        this.type = type;
        for (Wallet wallet : allWallets) {
            // type.equals is called on the argument, so wallets with a null type are skipped,
            // while a null type argument throws as soon as there is a wallet to check.
            if (type.equals(wallet.getType())) {
                walletList.add(wallet);
            }
        }
    }

    @Override
    public ArrayList<Wallet> getWalletList() {
        return walletList;
    }

    public String getId() {
        return type;
    }

    public String getName() {
        // Expects at least one wallet; an empty group throws IndexOutOfBoundsException here and in
        // getDate.
        return walletList.get(0).getName();
    }

    public String getDate() {
        String earliest = walletList.get(0).getDate();
        for (Wallet wallet : walletList) {
            // Plain string comparison, so the earliest date is found only when all dates share one
            // zero-padded year, month, day digit format.
            if (wallet.getDate().compareTo(earliest) < 0) {
                earliest = wallet.getDate();
            }
        }
        return earliest;
    }

    public Integer getTotal() {
        int total = 0;
        for (Wallet wallet : walletList) {
            // Each whole balance becomes hundredths; for example, balances 300 and 200 give 50000.
            // A non-numeric balance throws NumberFormatException.
            total += Integer.parseInt(wallet.getBalance()) * 100;
        }
        return total;
    }
}
