/*
 * Sets the page name to the invoice return label on every resume, so it is set again whenever this
 * page returns to the front.
 */
package com.telnovan.PageFragmentInvoiceReturn;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * Invoice return page.
 */
public class InvoiceReturnFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.label_invoice_return);
    }
}
