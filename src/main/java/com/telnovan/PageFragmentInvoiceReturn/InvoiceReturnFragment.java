package com.telnovan.PageFragmentInvoiceReturn;

import com.telnovan.BaseView.BaseFragment;

/**
 * Invoice return page.
 */
public class InvoiceReturnFragment extends BaseFragment {
}
