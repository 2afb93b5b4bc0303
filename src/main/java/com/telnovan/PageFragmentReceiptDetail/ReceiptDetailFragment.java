package com.telnovan.PageFragmentReceiptDetail;

import com.telnovan.BaseView.BaseFragment;

/**
 * Receipt list page.
 */
public class ReceiptDetailFragment extends BaseFragment {
}
