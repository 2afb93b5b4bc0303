package com.telnovan.PageFragmentCashCoupon;

import com.telnovan.BaseView.BaseFragment;

/**
 * E-voucher list page, opened from the gift box.
 */
public class CashCouponFragment extends BaseFragment {
}
