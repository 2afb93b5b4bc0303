package com.telnovan.PageFragmentCashCoupon;

import com.telnovan.BaseView.BaseFragment;

/**
 * Gives an e-voucher to a friend; gets the "wallet" arguments of the voucher page.
 */
public class CashCouponItemToFriendFragment extends BaseFragment {
}
