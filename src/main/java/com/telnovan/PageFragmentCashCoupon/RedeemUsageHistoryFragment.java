/*
 * Reuses the obtain history page whole; its constructor swaps in mode "U" and the usage page name
 * before onViewCreated reads them.
 */
package com.telnovan.PageFragmentCashCoupon;

import com.telnovan.R;

/**
 * Usage history of the e-voucher given as "wallet"; as the obtain history, with the usage records.
 */
public class RedeemUsageHistoryFragment extends RedeemObtainHistoryFragment {

    public RedeemUsageHistoryFragment() {
        mode = "U";
        pageName = R.string.label_usage_history;
    }
}
