package com.telnovan.PageFragmentCashCoupon;

import com.telnovan.BaseView.BaseFragment;

/**
 * Obtain history of the e-voucher given as "wallet".
 */
public class RedeemObtainHistoryFragment extends BaseFragment {
}
