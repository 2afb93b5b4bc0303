package com.telnovan.PageFragmentReceiptDetail;

import com.telnovan.BaseView.BaseFragment;

/**
 * Detail page of one receipt given as "ReceiptItemBundle".
 */
public class ReceiptDetailItemFragment extends BaseFragment {
}
