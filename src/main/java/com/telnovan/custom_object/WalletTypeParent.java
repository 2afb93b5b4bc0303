/*
 * Exposes the list of cash-coupon wallets that a group holds; WalletType implements it.
 */
package com.telnovan.custom_object;

import java.util.ArrayList;

/**
 * A group of cash coupons (wallets).
 */
public interface WalletTypeParent {

    ArrayList<Wallet> getWalletList();
}
