package com.telnovan.PageFragmentCashCoupon;

import com.telnovan.BaseView.BaseFragment;

/**
 * Usage history of the e-voucher given as "wallet".
 */
public class RedeemUsageHistoryFragment extends BaseFragment {
}
