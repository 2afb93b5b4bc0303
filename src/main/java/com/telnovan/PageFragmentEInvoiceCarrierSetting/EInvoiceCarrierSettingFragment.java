/*
 * Sets the page name to the e-invoice carrier label on every resume, so the name is set again each
 * time this page returns to the front.
 */
package com.telnovan.PageFragmentEInvoiceCarrierSetting;

import com.telnovan.BaseView.BaseFragment;
import com.telnovan.GlobalUtils.ViewControl;
import com.telnovan.R;

/**
 * E-invoice mobile barcode carrier setting page.
 */
public class EInvoiceCarrierSettingFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ViewControl.setPageName_id(getContext(), R.string.label_einvoice_carrier);
    }
}
